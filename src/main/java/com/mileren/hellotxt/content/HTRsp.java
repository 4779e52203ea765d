/*
 * Parses the XML text of one server response into a status flag plus one typed payload object,
 * using the DOM parser of javax.xml. The constructor first loads every element and attribute name
 * from Android string resources into static fields, then parses the `rsp` element's status
 * attribute to set the error flag and error message. A caller then picks a PayloadType with
 * setType and calls getPayload, which dispatches to one private parser. Each parser re-parses the
 * stored text from scratch, walks direct children of a container element and builds HTFriend,
 * HTMessage, HTService, HTComment or user objects, filling missing fields with empty strings or
 * zeros. The static name fields are shared by all instances and are rewritten by every
 * construction.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;

import com.mileren.hellotxt.R;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HTRsp {
	/**
	 * Raw response text as received; kept for the object's whole life because the status check and
	 * every payload parser each build a fresh DOM from it rather than sharing one Document.
	 */
	private String mXml;
	/**
	 * True when the response's status attribute did not match the OK value or when parsing threw;
	 * stays at the Java default false if no status element is found at all.
	 */
	private boolean mOnError;
	/**
	 * Text of the response's message child when the status is not OK, or the exception message
	 * plus a trailing period when parsing failed; left null when the status is OK.
	 */
	private String mErrorMessage;
	
	/**
	 * Selects which parser getPayload runs; the constructor never assigns it, so it is null until
	 * setType is called.
	 */
	private PayloadType mType;

	/**
	 * Supplies the string resources for the tag names and is also handed to every HTFriend,
	 * HTMessage and HTComment built from the payload.
	 */
	private Context mContext;
	private static String TAG = "HTResp";
	
	/**
	 * Element and attribute names used when walking the DOM; static, so every new HTRsp reloads
	 * them from resources and all instances see the values of the last load.
	 */
	private static String TAG_RSP;
	private static String TAG_MESSAGE;
	private static String TAG_MESSAGES;
	private static String TAG_METHOD;
	private static String TAG_TITLE;
	private static String TAG_BODY;
	private static String TAG_IMG;
	private static String TAG_IMG_RAW;
	private static String TAG_IMG_SMALL;
	private static String TAG_FRIENDS;
	private static String TAG_FRIEND;
	private static String TAG_NICKNAME;
	private static String TAG_NAME;
	private static String TAG_AVATAR;
	private static String TAG_AVATAR_BIG;
	private static String TAG_STATUS;
	private static String TAG_TIME;
	private static String TAG_UID;
	/**
	 * Status value meaning success, compared case-insensitively against the status attribute of
	 * the response element.
	 */
	private static String TAG_VALUE_OK;
	private static String TAG_FUNNIES;
	private static String TAG_FUNNY;
	private static String TAG_TEXT;
	private static String TAG_SERVICE_CODE;
	private static String TAG_SERVICE_ID;
	private static String TAG_ID;
	private static String TAG_SERVICES;
	private static String TAG_SERVICE;
	private static String TAG_DESCRIPTION;
	private static String TAG_CODE;
	private static String TAG_USER_KEY;
	private static String TAG_NICK;
	private static String TAG_COMMENTS;
	private static String TAG_COMMENT;
	private static String TAG_COMMENT_TIME;
	private static String TAG_LIKES;
	private static String TAG_FAVOURITE;
	
	/**
	 * Tag names must be loaded before parseResponceStatus runs, because the status parse looks up
	 * the response element and its attributes by those static names; reversing the two calls would
	 * search for null names.
	 */
	public HTRsp(String responce, Context ctx) {
		mXml = responce;
		mContext = ctx;
		loadTagsFromResources();
		parseResponceStatus();
	}

	/**
	 * Copies each API element or attribute name from string resources into the static TAG fields;
	 * every parser here relies on these having been filled, which the constructor does before
	 * anything else.
	 */
	public void loadTagsFromResources() {
		Resources res = mContext.getResources();
		TAG_RSP = res.getString(R.string.api_tags_rsp);
		TAG_MESSAGE = res.getString(R.string.api_tags_message);
		TAG_MESSAGES = res.getString(R.string.api_tags_messages);
		TAG_TITLE = res.getString(R.string.api_tags_title);
		TAG_BODY = res.getString(R.string.api_tags_body);
		TAG_IMG = res.getString(R.string.api_tags_img);
		TAG_IMG_RAW = res.getString(R.string.api_tags_img_raw);
		TAG_IMG_SMALL = res.getString(R.string.api_tags_img_small);
		TAG_FRIENDS = res.getString(R.string.api_tags_friends);
		TAG_FRIEND = res.getString(R.string.api_tags_friend);
		TAG_NICKNAME = res.getString(R.string.api_tags_nickname);
		TAG_NAME = res.getString(R.string.api_tags_name);
		TAG_AVATAR = res.getString(R.string.api_tags_avatar);
		TAG_AVATAR_BIG = res.getString(R.string.api_tags_avatar_big);
		TAG_STATUS = res.getString(R.string.api_tags_status);
		TAG_TIME = res.getString(R.string.api_tags_time);
		TAG_UID = res.getString(R.string.api_tags_uid);
		TAG_VALUE_OK = res.getString(R.string.api_tag_values_OK);
		TAG_METHOD = res.getString(R.string.api_tags_method);
		TAG_FUNNIES = res.getString(R.string.api_tags_funnies);
		TAG_FUNNY = res.getString(R.string.api_tags_funny);
		TAG_TEXT = res.getString(R.string.api_tags_text);
		TAG_SERVICE_CODE = res.getString(R.string.api_tags_service_code);
		TAG_SERVICE_ID = res.getString(R.string.api_tags_service_id);
		TAG_ID = res.getString(R.string.api_tags_id);
		TAG_SERVICES = res.getString(R.string.api_tags_services);
		TAG_SERVICE = res.getString(R.string.api_tags_service);
		TAG_DESCRIPTION = res.getString(R.string.api_tags_description);
		TAG_CODE = res.getString(R.string.api_tags_code);
		TAG_USER_KEY = res.getString(R.string.api_tags_user_key);
		TAG_NICK = res.getString(R.string.api_tags_nick);
		TAG_COMMENTS = res.getString(R.string.api_tags_comments);
		TAG_COMMENT = res.getString(R.string.api_tags_comment);
		TAG_COMMENT_TIME = res.getString(R.string.api_tags_comment_time);
		TAG_LIKES = res.getString(R.string.api_tags_likes);
		TAG_FAVOURITE = res.getString(R.string.api_tags_favourite);
	}

	/**
	 * Returns the unparsed response text exactly as stored.
	 */
	public String printValues() {
		return mXml;
	}

	/**
	 * Dispatches on mType to the matching private parser and returns its result as a plain Object,
	 * so the caller must cast it to the type that parser builds, for example List<HTFriend> for
	 * T_FRIENDS or HTUserKey for T_USER_KEY. setType must be called first, because a switch on a
	 * null enum reference throws NullPointerException.
	 */
	public Object getPayload() throws ParseException {
		Object obj = null;
		switch (mType) {
		case T_FRIENDS:
			obj = getFriendsList();
			break;
		case T_MESSAGES:
			obj = getMessagesList();
			break;
		case T_FUNNIES:
			obj = getFunniesList();
			break;
		case T_USER_KEY:
			obj = getUserKey();
			break;
		case T_USER_VALIDATE:
			obj = getUserValidate();
			break;
		case T_USER_REGISTER:
			obj = getUserRegister();
			break;
		case T_USER_LOGIN:
			obj = getUserLogin();
			break;
		case T_NETWORK_SERVICES:
			obj = getNetworksServices();
			break;
		case T_USER_SERVICES:
			obj = getUserServices();
			break;
		case T_COMMENTS:
			obj = getComments();
			break;
		}
		return obj;
	}

	/**
	 * Builds a DOM from mXml and inspects every response element in document order; each one
	 * overwrites mOnError, so with several such elements the last one decides. Any exception,
	 * including malformed XML, is caught here and turned into the error state instead of leaving
	 * the constructor.
	 */
	private void parseResponceStatus() {
		Log.v(TAG, "parseResponceStatus()");
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName(TAG_RSP);

			// Declared outside the loop, so an error response with no message child stores an
			// empty string as the error message.
			String message = "";
			
			// getElementsByTagName searches the whole document, not just the root, so a nested
			// element with the same name would also be examined.
			for (int i = 0; i < nodes.getLength(); i++) {

				Node rspNode = nodes.item(i);
				if (rspNode.getNodeType() == Node.ELEMENT_NODE) {

					Element rspElement = (Element) rspNode;

					String status = rspElement.getAttribute(TAG_STATUS);
					// Any status other than the OK value, compared ignoring case, is treated as an
					// error and its children are scanned for the message and method texts.
					if (!(status.equalsIgnoreCase(TAG_VALUE_OK))) {
						mOnError = true;
						// Only direct children are scanned; non-element nodes such as whitespace
						// text between tags are skipped by the node-type check below. The method
						// text is only logged, never stored.
						NodeList children = rspNode.getChildNodes();
						for (int id = 0; id < children.getLength(); id++) {
							Node itemNode = children.item(id);
							if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
								Element innerElement = (Element) itemNode;
								if (innerElement.getTagName().compareTo(TAG_MESSAGE) == 0) {
									message = obtainStringFromElementNotRequired(innerElement);
									Log.e(TAG, "API Error Message: " + message);
								}
								else if (innerElement.getTagName().compareTo(TAG_METHOD) == 0) {
									String method = obtainStringFromElementNotRequired(innerElement);
									Log.e(TAG, "API Error Method: " + method);
								}
								
							}
						}
						// Set once per non-OK response element, after all its children are read,
						// so the last message child wins if there are several.
						mErrorMessage = message;
					} else {
						mOnError = false;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "- - - Exception: begin - - -");
			e.printStackTrace();
			Log.e(TAG, "- - - Exception: end - - -");
			// A parse failure is reported exactly like an API error, so callers only need to check
			// isOnError.
			mOnError = true;
			// String concatenation keeps this non-null even when the exception carries no message;
			// in that case the stored text is "null.".
			mErrorMessage = e.getMessage()+".";
		}
	}

	/**
	 * Builds HTService objects from each service element that is a direct child of any services
	 * element, in document order. Returns an empty list when nothing matches or when the XML
	 * cannot be parsed, since those exceptions are only printed.
	 */
	private List<HTService> getUserServices() throws ParseException {
		List<HTService> services = new ArrayList<HTService>();
		
		String code = "";
		String nick = "";
		
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			// Every services element in the document contributes, so two such containers yield one
			// concatenated list.
			NodeList nodes = doc.getElementsByTagName(TAG_SERVICES);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList servicesInnerNodesList = element.getChildNodes();

					for (int serviceId = 0; serviceId < servicesInnerNodesList.getLength(); serviceId++) {
						Node servicesInnerNode = servicesInnerNodesList.item(serviceId);
						if (servicesInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element serviceElement = (Element) servicesInnerNode;

							// Children with any other tag are logged and skipped, so no HTService
							// is created for them.
							if (serviceElement.getTagName().compareTo(TAG_SERVICE) == 0) {
								NodeList  serviceInnerNodesList = serviceElement.getChildNodes();

								// For user services the id, name and description come from
								// attributes of the service element, unlike getNetworksServices
								// where they are child elements; an absent attribute reads back as
								// an empty string under the DOM rules.
								String id = serviceElement.getAttribute(TAG_ID);
								String name = serviceElement.getAttribute(TAG_NAME);
								String description = serviceElement.getAttribute(TAG_DESCRIPTION);
								// Reset per service so a service lacking a code or nick child does
								// not inherit the previous service's value.
								code = "";
								nick = "";
								for (int tagsId = 0; tagsId < serviceInnerNodesList.getLength(); tagsId++) {
									Node serviceInnerNode = serviceInnerNodesList.item(tagsId);
									if (serviceInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element serviceInnerElement = (Element) serviceInnerNode;
										if (serviceInnerElement.getTagName().compareTo(
												TAG_CODE) == 0) {

											code = obtainStringFromElementNotRequired(serviceInnerElement);
										}
										else if (serviceInnerElement.getTagName().compareTo(
												TAG_NICK) == 0) {
											nick = obtainStringFromElementNotRequired(serviceInnerElement);
										} 
									}
								}
								// If a code or nick child appears more than once, the last one
								// read is the value passed here.
								HTService service = new HTService(id, name, description, code, nick);
								services.add(service);
							} else {
								Log.v(TAG, "NOT Found <" + TAG_SERVICE + ">");
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return services;
	}
	
	/**
	 * Builds HTService objects for services listed under any services element, reading id, name
	 * and description from child elements rather than attributes. Code and nick are always passed
	 * as empty strings.
	 */
	private List<HTService> getNetworksServices() throws ParseException {
		List<HTService> services = new ArrayList<HTService>();
		
		String id = "";
		String name = "";
		String description = "";
		
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName(TAG_SERVICES);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList servicesInnerNodesList = element.getChildNodes();

					for (int serviceId = 0; serviceId < servicesInnerNodesList.getLength(); serviceId++) {
						Node servicesInnerNode = servicesInnerNodesList.item(serviceId);
						if (servicesInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element serviceElement = (Element) servicesInnerNode;

							if (serviceElement.getTagName().compareTo(TAG_SERVICE) == 0) {
								NodeList  serviceInnerNodesList = serviceElement.getChildNodes();
								// Reset for every service so missing children default to empty
								// strings instead of carrying over from the previous service.
								id = "";
								name = "";
								description = "";

								for (int tagsId = 0; tagsId < serviceInnerNodesList.getLength(); tagsId++) {
									Node serviceInnerNode = serviceInnerNodesList.item(tagsId);
									if (serviceInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element serviceInnerElement = (Element) serviceInnerNode;
										if (serviceInnerElement.getTagName().compareTo(
												TAG_ID) == 0) {

											id = obtainStringFromElementNotRequired(serviceInnerElement);
										}
										else if (serviceInnerElement.getTagName().compareTo(
												TAG_NAME) == 0) {
											name = obtainStringFromElementNotRequired(serviceInnerElement);
										} 
										else if (serviceInnerElement.getTagName().compareTo(
												TAG_DESCRIPTION) == 0) {
											description = obtainStringFromElementNotRequired(serviceInnerElement);
										}
									}
								}
								// The last two constructor arguments are the code and nick, which
								// this response shape never supplies.
								HTService service = new HTService(id, name, description, "", "");
								services.add(service);
							} else {
								Log.v(TAG, "NOT Found <" + TAG_SERVICE + ">");
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return services;
	}
	
	/**
	 * Builds one HTFriend for each friend element directly under any friends element, combining
	 * attributes of the friend element, its simple child elements, and the attributes and text of
	 * its status child. Returns an empty list on parse failure.
	 */
	private List<HTFriend> getFriendsList() throws ParseException {
    	List<HTFriend> friendsList = new ArrayList<HTFriend>();

		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName(TAG_FRIENDS);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList friendsInnerNodesList = element.getChildNodes();

					for (int friendId = 0; friendId < friendsInnerNodesList.getLength(); friendId++) {
						Node friendsInnerNode = friendsInnerNodesList.item(friendId);
						if (friendsInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element friendElement = (Element) friendsInnerNode;

							if (friendElement.getTagName().compareTo(TAG_FRIEND) == 0) {
								NodeList friendInnerNodesList = friendElement.getChildNodes();

								String name = "";
								String nickName = "";
								String avatarUrl = "";
								String avatarBigUrl = "";
								
								// Numeric status fields default to 0 and the favourite flag to
								// HTFriend.FAVOURITE_UNKNOWN whenever the status child or its
								// attribute is missing.
								String statusId = "";
								String statusMessage = "";
								long statusLikes = 0;
								long statusComments = 0;
								long statusTime = 0;
																
								String uid = "";
								
								int favourite = HTFriend.FAVOURITE_UNKNOWN;
								
								// Service id, service code and friend id are attributes of the
								// friend element itself, not child elements.
								String serviceId = friendElement.getAttribute(TAG_SERVICE_ID);
								String serviceCode = friendElement.getAttribute(TAG_SERVICE_CODE);
								String friendIdTag = friendElement.getAttribute(TAG_ID);
								
								for (int id = 0; id < friendInnerNodesList.getLength(); id++) {
									Node friendInnerNode = friendInnerNodesList.item(id);
									if (friendInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element friendInnerElement = (Element) friendInnerNode;
										
										if (friendInnerElement.getTagName().compareTo(TAG_NAME) == 0) {
											name = obtainStringFromElementNotRequired(friendInnerElement);
										} 								
										else if (friendInnerElement.getTagName().compareTo(TAG_NICKNAME) == 0) {
											nickName = obtainStringFromElementNotRequired(friendInnerElement);
										} 
										else if (friendInnerElement.getTagName().compareTo(TAG_AVATAR) == 0) {
											avatarUrl = obtainStringFromElementNotRequired(friendInnerElement);
										} 
										else if (friendInnerElement.getTagName().compareTo(TAG_AVATAR_BIG) == 0) {
											avatarBigUrl = obtainStringFromElementNotRequired(friendInnerElement);
										} 
										else if (friendInnerElement.getTagName().compareTo(TAG_UID) == 0) {
											uid = obtainStringFromElementNotRequired(friendInnerElement);
										} 
										
										else if (friendInnerElement.getTagName().compareTo(TAG_STATUS) == 0) {
											
											// Each status attribute is read only if present and
											// non-empty, so an empty attribute keeps the default
											// rather than being parsed; a present numeric value
											// such as "1350000000" becomes the long 1350000000.
											String currElement = friendInnerElement.getAttribute(TAG_TIME);
											if ((currElement != null) && !currElement.equals("")){
												statusTime = Long.valueOf(currElement);
											}
											currElement = friendInnerElement.getAttribute(TAG_ID);
											if ((currElement != null) && !currElement.equals("")){
												statusId = currElement;
											}
											currElement = friendInnerElement.getAttribute(TAG_LIKES);
											if ((currElement != null) && !currElement.equals("")){
												statusLikes = Long.valueOf(currElement);
											}
											currElement = friendInnerElement.getAttribute(TAG_COMMENTS);
											if ((currElement != null) && !currElement.equals("")){
												statusComments = Long.valueOf(currElement);
											}
											
											currElement = friendInnerElement.getAttribute(TAG_FAVOURITE);
											if ((currElement != null) && !currElement.equals("")){
												// The favourite attribute is parsed as an int and
												// replaces FAVOURITE_UNKNOWN; for example "1" yields
												// 1.
												favourite = Integer.valueOf(currElement);
												Log.v(TAG, "Found TAG_FAVOURITE tag: " + favourite);
											}
											
											// The status text may carry HTML markup or entities;
											// Html.fromHtml renders it and toString keeps only the
											// plain text, so "Fish &amp;amp; chips" in the XML
											// source becomes "Fish & chips".
											statusMessage = Html.fromHtml(obtainStringFromElementNotRequired(friendInnerElement)).toString();
										} 
									}
								}
								// Argument order must match the HTFriend constructor exactly,
								// since several neighbouring parameters share a type and a swap
								// would still compile.
								HTFriend friend = new HTFriend(nickName, name, statusMessage, statusTime, avatarUrl, avatarBigUrl, serviceId, serviceCode, statusId, statusLikes, statusComments, uid, favourite, friendIdTag, mContext);
								friendsList.add(friend);
							} 
							else {
								Log.v(TAG, "NOT Found <" + TAG_FRIEND + ">");
							}
						}					
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return friendsList;
	}
	
	/**
	 * Builds one HTMessage for each message element directly under any messages element, reading
	 * title, body and three image URLs from its child elements. Unknown children are ignored and
	 * missing ones stay empty strings.
	 */
	private List<HTMessage> getMessagesList() throws ParseException {
    	List<HTMessage> messagesList = new ArrayList<HTMessage>();
    	
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName(TAG_MESSAGES);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList messagesInnerNodesList = element.getChildNodes();

					for (int messageId = 0; messageId < messagesInnerNodesList.getLength(); messageId++) {
						Node messagesInnerNode = messagesInnerNodesList.item(messageId);
						if (messagesInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element messageElement = (Element) messagesInnerNode;
							
							if (messageElement.getTagName().compareTo(TAG_MESSAGE) == 0) {
								NodeList messageInnerNodesList = messageElement.getChildNodes();
								
								// Declared inside the item loop, so each message starts with all
								// five fields empty.
								String title = "";
								String body = "";
								String imgUrl = "";
								String imgRawUrl = "";
								String imgSmallUrl = "";
								
								for (int id = 0; id < messageInnerNodesList.getLength(); id++) {
									Node messageInnerNode = messageInnerNodesList.item(id);
									if (messageInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element messageInnerElement = (Element) messageInnerNode;
										if (messageInnerElement.getTagName().compareTo(TAG_TITLE) == 0) {
											title = obtainStringFromElementNotRequired(messageInnerElement);
										}
										else if (messageInnerElement.getTagName().compareTo(TAG_BODY) == 0) {
											body = obtainStringFromElementNotRequired(messageInnerElement);
										} 
										else if (messageInnerElement.getTagName().compareTo(TAG_IMG) == 0) {
											imgUrl = obtainStringFromElementNotRequired(messageInnerElement);
										} 
										else if (messageInnerElement.getTagName().compareTo(TAG_IMG_RAW) == 0) {
											imgRawUrl = obtainStringFromElementNotRequired(messageInnerElement);
										} 
										else if (messageInnerElement.getTagName().compareTo(TAG_IMG_SMALL) == 0) {
											imgSmallUrl = obtainStringFromElementNotRequired(messageInnerElement);
										} 
									}
								}
								// A message with no recognised children still produces an
								// HTMessage with all-empty fields.
								HTMessage message = new HTMessage(title, body, imgUrl, imgRawUrl, imgSmallUrl, mContext);
								messagesList.add(message);
							} else {
								Log.v(TAG, "NOT Found <" + TAG_MESSAGE + ">");
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return messagesList;
	}
	

	/**
	 * Collects the text of each funny element under any funnies element into a list of plain
	 * strings, one entry per funny element in document order.
	 */
	private List<String> getFunniesList() throws ParseException {
    	List<String> funniesList = new ArrayList<String>();
	    
    	String message = "";
    	int nodesCounter = 0;
    	
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName(TAG_FUNNIES);
			
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList funniesInnerNodesList = element.getChildNodes();
					Log.v(TAG, "-> has " + funniesInnerNodesList.getLength() + " kid(s)");
					for (int funnyId = 0; funnyId < funniesInnerNodesList.getLength(); funnyId++) {
						Node funniesInnerNode = funniesInnerNodesList.item(funnyId);
						if (funniesInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element funnyElement = (Element) funniesInnerNode;
							
							// Each matching element adds exactly one entry to the list; elements
							// with other tags are only logged.
							if (funnyElement.getTagName().compareTo(TAG_FUNNY) == 0) {
								nodesCounter++;
								NodeList funnyInnerNodesList = funnyElement.getChildNodes();
								
								for (int id = 0; id < funnyInnerNodesList.getLength(); id++) {
									Node funnyInnerNode = funnyInnerNodesList.item(id);
									if (funnyInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element messageInnerElement = (Element) funnyInnerNode;
										if (messageInnerElement.getTagName().compareTo(TAG_TEXT) == 0) {
											// If a funny element holds several text children, the
											// last one read becomes the entry.
											message = obtainStringFromElementNotRequired(messageInnerElement);
										}
									}
								}
								// The added string is whatever the message variable holds at this
								// point; it is declared outside all loops.
								funniesList.add(message);
							} else {
								Log.v(TAG, "NOT Found <" + TAG_FUNNY + ">");
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return funniesList;
	}


	/**
	 * Reads nick, name and avatar URL from the direct children of every response element into one
	 * HTUserValidate, starting from empty strings. Later matches overwrite earlier ones, and a
	 * parse failure returns the object with whatever was set so far.
	 */
	private HTUserValidate getUserValidate() throws ParseException {
		HTUserValidate userValidate = new HTUserValidate("", "", "");
				
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is);
			// Fields sit directly inside the response element here, not inside a separate
			// container element.
			NodeList nodes = doc.getElementsByTagName(TAG_RSP);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element innerElement = (Element) itemNode;
					NodeList rspInnerNodesList = innerElement.getChildNodes();
					
					for (int id = 0; id < rspInnerNodesList.getLength(); id++) {
						Node rspNode = rspInnerNodesList.item(id);
						if (rspNode.getNodeType() == Node.ELEMENT_NODE) {
							Element rspElement = (Element) rspNode;
							
							// Only these three tags are recognised; other children of the response
							// element are skipped.
							if (rspElement.getTagName().compareTo(TAG_NICK) == 0) {
								String nick = obtainStringFromElementNotRequired(rspElement);
								userValidate.setNick(nick);
							} else if (rspElement.getTagName().compareTo(TAG_NAME) == 0) {
								String name = obtainStringFromElementNotRequired(rspElement);
								userValidate.setName(name);
							} else if (rspElement.getTagName().compareTo(TAG_AVATAR) == 0) {
								String avatarUrl = obtainStringFromElementNotRequired(rspElement);
								userValidate.setAvatarUrl(avatarUrl);
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return userValidate;
	}

	/**
	 * Same walk as getUserValidate, but collects nick, name and the user key into an HTUserLogin;
	 * the last occurrence of each tag wins and fields not found stay empty strings.
	 */
	private HTUserLogin getUserLogin() throws ParseException {
		HTUserLogin userLogin = new HTUserLogin("", "", "");
				
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName(TAG_RSP);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element innerElement = (Element) itemNode;
					NodeList rspInnerNodesList = innerElement.getChildNodes();
					
					for (int id = 0; id < rspInnerNodesList.getLength(); id++) {
						Node rspNode = rspInnerNodesList.item(id);
						if (rspNode.getNodeType() == Node.ELEMENT_NODE) {
							Element rspElement = (Element) rspNode;
							
							if (rspElement.getTagName().compareTo(TAG_NICK) == 0) {
								String nick = obtainStringFromElementNotRequired(rspElement);
								userLogin.setNick(nick);
							} else if (rspElement.getTagName().compareTo(TAG_NAME) == 0) {
								String name = obtainStringFromElementNotRequired(rspElement);
								userLogin.setName(name);
							} else if (rspElement.getTagName().compareTo(TAG_USER_KEY) == 0) {
								String userKey = obtainStringFromElementNotRequired(rspElement);
								userLogin.setUserKey(userKey);
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return userLogin;
	}
	


	/**
	 * Reads the user key from the direct children of any response element into an HTUserRegister,
	 * which starts with an empty key; the last matching child wins.
	 */
	private HTUserRegister getUserRegister() throws ParseException {
		HTUserRegister userRegister = new HTUserRegister("");
				
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName(TAG_RSP);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element innerElement = (Element) itemNode;
					NodeList rspInnerNodesList = innerElement.getChildNodes();
					
					for (int id = 0; id < rspInnerNodesList.getLength(); id++) {
						Node rspNode = rspInnerNodesList.item(id);
						if (rspNode.getNodeType() == Node.ELEMENT_NODE) {
							Element rspElement = (Element) rspNode;
							
							if (rspElement.getTagName().compareTo(TAG_USER_KEY) == 0) {
								String userKey = obtainStringFromElementNotRequired(rspElement);
								userRegister.setUserKey(userKey);
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return userRegister;
	}
	
	/**
	 * Unlike the other user parsers, finds the user key element anywhere in the document rather
	 * than only under the response element; with several matches the last one in document order is
	 * kept, and none leaves the key empty.
	 */
	private HTUserKey getUserKey() throws ParseException {
		HTUserKey userKey = new HTUserKey("");
				
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is);
			// getElementsByTagName already filters by name, so the tag comparison below matches
			// every element returned here.
			NodeList nodes = doc.getElementsByTagName(TAG_USER_KEY);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element innerElement = (Element) itemNode;
					if (innerElement.getTagName().compareTo(TAG_USER_KEY) == 0) {
						String key = obtainStringFromElementNotRequired(innerElement);
						userKey.setUserKey(key);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return userKey;
	}

	/**
	 * Must be called before getPayload to choose the parser; it does not reparse anything.
	 */
	public void setType(PayloadType type) {
		mType = type;
	}

	public PayloadType getType() {
		return mType;
	}
	
	/**
	 * Static helper that parses any XML string and returns the character data of the last element
	 * literally named "message", searched anywhere in the document. Returns null when no such
	 * element exists or the text cannot be parsed.
	 */
	public static String getMessage(String xml) {
	    String message = null;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xml));
		
		    Document doc = db.parse(is); 
			// Uses a literal tag name instead of the resource-loaded TAG_MESSAGE, so it works
			// without a Context or a constructed instance.
			NodeList nodes = doc.getElementsByTagName("message");
			for (int i = 0; i < nodes.getLength(); i++) {
				// Every match overwrites the result, so only the last message element in document
				// order counts.
				Element messageElement = (Element) nodes.item(i);
		        message = getCharacterDataFromElement(messageElement);
			}
			return message;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return message;
	 }

	/**
	 * Returns the data of the element's first child when that child is text or CDATA, both of
	 * which are CharacterData in the DOM; text split across several children yields only the first
	 * piece.
	 */
	public static String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      return cd.getData();
	    }
	    // Placeholder returned for an empty element or one whose first child is an element or
	    // comment rather than character data.
	    return "?";
	}
	/**
	 * Returns the node value of the first child, failing with a ParseException at offset 0 when
	 * the element has no children at all.
	 */
	private String obtainStringFromElementRequired(Element el) throws ParseException {
		if (el.getFirstChild() == null) {
			throw new ParseException("Element " + el.getTagName() + " empty !!!", 0);
		} else {
			return el.getFirstChild().getNodeValue();
		}
	}
	
	/**
	 * Parses the first child's value as an int; an empty element or a non-numeric value such as
	 * "12a" both become a ParseException naming the element.
	 */
	private int obtainIntFromElementRequired(Element el) throws ParseException {
		if (el.getFirstChild() == null) {
			throw new ParseException("Element " + el.getTagName() + " empty !!!", 0);
		} else {
			try {
				return Integer.valueOf(el.getFirstChild().getNodeValue());
			} catch (NumberFormatException e) {
				throw new ParseException("Element " + el.getTagName() + " not integer !!!", 0);
			}
		}
	}
	/**
	 * Same as obtainIntFromElementRequired except that an element with no children yields 0
	 * instead of an exception.
	 */
	private int obtainIntFromElementNotRequired(Element el) throws ParseException {
		if (el.getFirstChild() == null) {
			return 0;
		} else {
			try {
				return Integer.valueOf(el.getFirstChild().getNodeValue());
			} catch (NumberFormatException e) {
				throw new ParseException("Element " + el.getTagName() + " not integer !!!", 0);
			}
		}
	}
	/**
	 * Long variant of the required integer reader; values beyond the int range, such as
	 * "5000000000", parse correctly here.
	 */
	private long obtainLongIntFromElementRequired(Element el) throws ParseException {
		if (el.getFirstChild() == null) {
			throw new ParseException("Element " + el.getTagName() + " empty !!!", 0);
		} else {
			try {
				return Long.valueOf(el.getFirstChild().getNodeValue());
			} catch (NumberFormatException e) {
				throw new ParseException("Element " + el.getTagName() + " not integer !!!", 0);
			}
		}
	}
	/**
	 * Returns the first child's node value, or an empty string when the element has no children.
	 * If the first child is itself an element, the DOM gives a null node value, so the result can
	 * be null.
	 */
	private String obtainStringFromElementNotRequired(Element el) throws ParseException {
		if (el.getFirstChild() == null) {
			return "";
		} else {
			return el.getFirstChild().getNodeValue();
		}
	}
	
	/**
	 * Builds one HTComment for each comment element directly under any comments element, reading
	 * name, nickname, avatar URL, HTML body and a numeric time from its children. Returns an empty
	 * list when the XML cannot be parsed.
	 */
	private List<HTComment> getComments() throws ParseException {
    	List<HTComment> commentsList = new ArrayList<HTComment>();
    	
		String name = "";
		String nickname = "";
		String avatarUrl = "";
		String body = "";
		long commentTime = 0L;
		
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(mXml));

			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName(TAG_COMMENTS);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node itemNode = nodes.item(i);
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) itemNode;
					NodeList commentsInnerNodesList = element.getChildNodes();

					for (int commentId = 0; commentId < commentsInnerNodesList.getLength(); commentId++) {
						Node commentsInnerNode = commentsInnerNodesList.item(commentId);
						if (commentsInnerNode.getNodeType() == Node.ELEMENT_NODE) {
							Element commentElement = (Element) commentsInnerNode;

							if (commentElement.getTagName().compareTo(TAG_COMMENT) == 0) {
								NodeList  commentInnerNodesList = commentElement.getChildNodes();
								// All five fields are reset per comment so a comment missing a
								// child does not reuse the previous comment's value.
								name = "";
								nickname = "";
								avatarUrl = "";
								body = "";
								commentTime = 0L;

								for (int tagsId = 0; tagsId < commentInnerNodesList.getLength(); tagsId++) {
									Node commentInnerNode = commentInnerNodesList.item(tagsId);
									if (commentInnerNode.getNodeType() == Node.ELEMENT_NODE) {
										Element commentInnerElement = (Element) commentInnerNode;

										if (commentInnerElement.getTagName().compareTo(TAG_NAME) == 0) {
											name = obtainStringFromElementNotRequired(commentInnerElement);
										}
										else if (commentInnerElement.getTagName().compareTo(TAG_NICKNAME) == 0) {
											nickname = obtainStringFromElementNotRequired(commentInnerElement);
										} 
										else if (commentInnerElement.getTagName().compareTo(TAG_AVATAR) == 0) {
											avatarUrl = obtainStringFromElementNotRequired(commentInnerElement);
										}
										else if (commentInnerElement.getTagName().compareTo(TAG_BODY) == 0) {
											// Body markup is rendered and reduced to plain text
											// the same way as a friend's status message.
											body = Html.fromHtml(obtainStringFromElementNotRequired(commentInnerElement)).toString();
										}
										else if (commentInnerElement.getTagName().compareTo(TAG_COMMENT_TIME) == 0) {
											// The time text is parsed with Long.valueOf, so a
											// value like "1350000000" becomes the long 1350000000.
											commentTime = Long.valueOf(obtainStringFromElementNotRequired(commentInnerElement));
										}

									}
								}
								// Comments are added in document order, matching the order of the
								// elements in the response.
								HTComment comment = new HTComment(name, nickname, avatarUrl, body, commentTime, mContext);
								commentsList.add(comment);
							} else {
								Log.v(TAG, "NOT Found <" + TAG_SERVICE + ">");
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return commentsList;
	}

	/**
	 * Overrides the flag set while parsing the status; nothing here resets the error message along
	 * with it.
	 */
	public void setOnError(boolean onError) {
		mOnError = onError;
	}

	/**
	 * Logs the current state on every call, at error level even when there is no error, then
	 * returns the flag set during construction or by setOnError.
	 */
	public boolean isOnError() {
		if (mOnError == true) {
			Log.e(TAG, "On error!");
			Log.e(TAG, "Message: " + mErrorMessage);
		} else {
			Log.e(TAG, "NO error");
		}
		return mOnError;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	/**
	 * Null when the response status was OK and setErrorMessage was never called.
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Possible status values;
	 */
	public enum Status {
		S_OK,
		S_ERROR
	}

	/**
	 * One constant per response shape; each maps to exactly one parser in getPayload and thereby
	 * fixes the runtime type of the returned object.
	 */
	public enum PayloadType {
		T_FRIENDS,
		T_MESSAGES,
		T_FUNNIES,
		T_USER_KEY,
		T_USER_VALIDATE,
		T_USER_REGISTER,
		T_USER_LOGIN,
		T_NETWORK_SERVICES,
		T_USER_SERVICES,
		T_COMMENTS
	}
}
