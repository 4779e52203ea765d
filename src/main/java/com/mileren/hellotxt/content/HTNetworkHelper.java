/*
 * Maps social-network id strings to icon bitmaps and offers small lookups on lists of
 * HTApplicationNetwork objects. Every comparison reads an R.string id resource through
 * Context.getString and tests it with String.equalsIgnoreCase, so matching follows the app's
 * string resources and ignores letter case. Both icon methods walk the same ordered chain of ids,
 * one decoding the small drawables and one the big ones, and each falls back to a default image.
 * The other methods convert HTService entries, filter or search lists by net id, or sort one
 * network into a result code; none keeps state between calls.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mileren.hellotxt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and constants; callers pass a Context on every call because the id
 * strings and drawables are looked up from resources each time, with nothing cached.
 */
public class HTNetworkHelper {
	
	/**
	 * Tag for the verbose Log.v traces written by giveMeJustTwitters and containsThisNetId.
	 */
	private static final String TAG = "HTNetworkHelper";
	/**
	 * Result codes of getNetType; callers should compare against these names, and the three values
	 * only need to stay distinct from each other. OAUTH_NET_CASE_NO is what getNetType returns for
	 * any id outside both of its id groups.
	 */
	public static final int OAUTH_NET_CASE_NO = 7;
	/**
	 * Returned by getNetType for the ids in its second group, sn_id_facebook and sn_id_twitter.
	 */
	public static final int OAUTH_NET_CASE_YES_AND_HANDLED = 6;
	/**
	 * Returned by getNetType for the seven ids in its first group, such as sn_id_flickr and
	 * sn_id_foursquare.
	 */
	public static final int OAUTH_NET_CASE_YES_BUT_NOT_HANDLED = 5;
	
	/**
	 * From a networkID returns the image relative to the network 
	 * 
	 * @param id Network ID
	 * @param ctx holder's context
	 * @return an image
	 */
	public static Bitmap getNetworkIconSmall(String id, Context ctx){
		// The default icon is decoded before any comparison, so an id that matches no branch
		// returns default_small; when a branch matches, its bitmap replaces this one, which means
		// a known id costs two decodes. A null id throws NullPointerException at the first
		// equalsIgnoreCase.
		Bitmap mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_small);
		
		// Branches are tested top to bottom, each fetching its id string from resources, so the
		// first match wins. For example, an id equal to the sn_id_twitter string in any letter
		// case gives twitter_small after one comparison, while an unknown id runs through every
		// branch before the default is returned.
		if(id.equalsIgnoreCase(ctx.getString(R.string.sn_id_twitter))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.twitter_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.facebook_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_peoplesound))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.peoplesound_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_linkedin))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.linkedin_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plurk))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plurk_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_mySpace))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.myspace_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_friendfeed))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.friendfeed_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jaiku))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jaiku_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_bebo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bebo_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_hi5))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hi5_small);
		} 
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook_pages))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fbpages_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_tumblr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tumblr_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_identica))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.identica_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plaxo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plaxo_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blip_fm))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blipfm_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blogger))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blogger_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_brightkite))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.brightkite_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_buboo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.buboo_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_buzzherd))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.buzzherd_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_google_buzz))){
			// This id loads buzz_small here, while getNetworkIconBig uses googlebuzz_big, so the
			// two sizes for this id come from differently named drawables.
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.buzz_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_custom))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.customurl_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_delicious))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.delicious_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_digu))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.digu_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_fanfou))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fanfou_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_fazkut))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fazkut_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_feecle))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.feecle_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_flickr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.flickr_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_foursquare))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.foursquare_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_frazr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.frazr_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_friendster))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.friendster_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_gozub))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gozub_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_hictu))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hictu_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_imeem))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.imeem_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jisko))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jisko_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jiwai))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jiwai_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_khaces))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.khaces_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_koornk))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.koornk_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_kwippy))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.kwippy_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_laconica))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.laconica_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_liveJournal))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.livejournal_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_meemi))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.meemi_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_mexicodiario))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.mexicodiario_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_multiply))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.multiply_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_ning))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ning_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_numpa))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.numpa_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plerb))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plerb_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_posterous))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.posterous_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_presently))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.posterous_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_remember))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.rememberthemilk_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_seesmic))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.seesmic_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_shoutem))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.shoutem_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_skyrock))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.shoutem_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_socialmedian))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.socialmedian_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_tuenti))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.socialmedian_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_12seconds))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.twseconds_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_utterli))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.utterli_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_wordpress))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.wordpress_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_yammer))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.yammer_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_youAre))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.youare_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_zuosa))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.zuosa_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blip_pl))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blippl_small);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_myspace))){
			// Reached only if sn_id_mySpace, tested earlier, did not already match; if the two
			// resource strings are equal ignoring case, the earlier branch always takes the id.
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.myspace_small);
		}
		
		// Each call returns a freshly decoded Bitmap, so callers drawing many rows decode one or
		// two resources per row.
		return mBitmap;
	}
	
	/**
	 * From a networkID returns the image relative to the network 
	 * 
	 * @param id Network ID
	 * @param ctx holder's context
	 * @return an image
	 */
	public static Bitmap getNetworkIconBig(String id, Context ctx){
		// Same ordered chain as getNetworkIconSmall, using the _big drawables and default_big as
		// the fallback; a change to the set of ids has to be made in both methods to keep the two
		// sizes in step. A null id throws NullPointerException at the first comparison.
		Bitmap mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_big);

		if(id.equalsIgnoreCase(ctx.getString(R.string.sn_id_twitter))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.twitter_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.facebook_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_peoplesound))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.peoplesound_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_linkedin))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.linkedin_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plurk))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plurk_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_mySpace))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.myspace_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_friendfeed))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.friendfeed_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jaiku))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jaiku_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_bebo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bebo_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_hi5))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hi5_big);
		} 
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook_pages))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fbpages_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_tumblr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tumblr_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_identica))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.identica_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plaxo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plaxo_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blip_fm))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blipfm_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blogger))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blogger_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_brightkite))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.brightkite_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_buboo))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.buboo_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_buzzherd))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.buzzherd_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_google_buzz))){
			// Uses googlebuzz_big, while the small method uses buzz_small for the same id.
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.googlebuzz_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_custom))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.customurl_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_delicious))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.delicious_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_digu))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.digu_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_fanfou))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fanfou_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_fazkut))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fazkut_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_feecle))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.feecle_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_flickr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.flickr_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_foursquare))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.foursquare_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_frazr))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.frazr_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_friendster))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.friendster_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_gozub))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gozub_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_hictu))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hictu_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_imeem))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.imeem_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jisko))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jisko_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_jiwai))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jiwai_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_khaces))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.khaces_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_koornk))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.koornk_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_kwippy))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.kwippy_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_laconica))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.laconica_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_liveJournal))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.livejournal_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_meemi))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.meemi_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_mexicodiario))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.mexicodiario_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_multiply))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.multiply_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_ning))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ning_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_numpa))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.numpa_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_plerb))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.plerb_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_posterous))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.posterous_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_presently))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.posterous_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_remember))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.rememberthemilk_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_seesmic))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.seesmic_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_shoutem))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.shoutem_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_skyrock))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.shoutem_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_socialmedian))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.socialmedian_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_tuenti))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.socialmedian_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_12seconds))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.twseconds_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_utterli))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.utterli_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_wordpress))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.wordpress_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_yammer))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.yammer_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_youAre))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.youare_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_zuosa))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.zuosa_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_blip_pl))){
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blippl_big);
		}
		else if (id.equalsIgnoreCase(ctx.getString(R.string.sn_id_myspace))){
			// As in the small method, this branch runs only when the earlier sn_id_mySpace test
			// failed.
			mBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.myspace_big);
		}
		
		// Returns the default_big bitmap when no branch matched; the result is never the shared
		// object of an earlier call.
		return mBitmap;
	}

	/**
	 * Transform each HTService given into a HTApplicationNetwork
	 * 
	 * @param ctx application's Context
	 * @param netList Service list to be transformed
	 * @return List<HTApplicationNetwork> translated list
	 */
	public static List<HTApplicationNetwork> transformToHTApplicationNewtork(Context ctx, List<HTService> netList){
		// Builds one HTApplicationNetwork per HTService in input order, copying id, name,
		// description, nick and code from the service and passing the Context along. An empty list
		// gives an empty result; a null list throws NullPointerException at the for-each.
		List<HTApplicationNetwork> appNetList = new ArrayList<HTApplicationNetwork>();
		List<HTService> serviceArray = new ArrayList<HTService>();
		int count = 1;
		
		HTApplicationNetwork currNewNet;
		for(HTService net : netList) {
			// The boolean argument is fixed to true for every entry, so converted networks never
			// differ in it whatever the service holds.
			currNewNet = new HTApplicationNetwork(net.getId(),
										  		  net.getName(),
										  		  net.getDescription(),
										  		  ctx,
										  		  net.getNick(),
										  		  true,
										  		  net.getCode());
			// Appending in loop order keeps position i of the result tied to position i of
			// netList.
			appNetList.add(currNewNet);
			count++;
		}
		// Returns a new ArrayList holding the same elements in the same order.
		return new ArrayList<HTApplicationNetwork>(appNetList);
	}
	
	/**
	 * From a given HTApplicationNetwork list it returns a list with only Twitter Networks 
	 * 
	 * @param netList list of HTApplicationNetwork
	 * @param ctx context of the application
	 * @return List<HTApplicationNetwork> with only Twitters together
	 */
	public static List<HTApplicationNetwork> giveMeJustTwitters(List<HTApplicationNetwork> netList, Context ctx){
		// Collects, in input order, every entry whose net id equals the sn_id_twitter string
		// ignoring case; duplicates are kept and the input list is not changed. For a list whose
		// ids match sn_id_twitter, sn_id_facebook, sn_id_twitter, the result holds the first and
		// third entries.
		List<HTApplicationNetwork> twitterNets = new ArrayList<HTApplicationNetwork>();
		
		for(HTApplicationNetwork net : netList) {
			// Logs one verbose line per entry and looks the id string up again on each pass; a
			// null list throws NullPointerException before anything is logged.
			Log.v(TAG, "Checking " + net.getNetId() + " with " + ctx.getString(R.string.sn_id_twitter));
			// The call is made on getNetId's result, so an entry with a null net id throws
			// NullPointerException here.
			if(net.getNetId().equalsIgnoreCase(ctx.getString(R.string.sn_id_twitter))){
				Log.v(TAG, "\t Added Twitter");
				twitterNets.add(net);
			}
		}
		
		// Empty when no entry matches, never null.
		return twitterNets;

	}

	/**
	 * From a given HTApplicationNetwork id gives the type of network used
	 * 
	 * @param net network to be searched
	 * @param ctx context of the application
	 * @return int OAUTH_NET_CASE_NO = 7
	 *  		   OAUTH_NET_CASE_YES_AND_HANDLED = 6
	 *  		   OAUTH_NET_CASE_YES_BUT_NOT_HANDLED = 5
	 */
	public static int getNetType(HTApplicationNetwork net, Context ctx){
		// Starting at OAUTH_NET_CASE_NO means any id listed in neither branch below returns that
		// code.
		int outcome = OAUTH_NET_CASE_NO;
		// A null net throws NullPointerException here, and a null net id throws at the first
		// comparison.
		String netId = net.getNetId();

		// The first group is checked before the second, so if a resource string appeared in both,
		// the first group's code would win. Example: an id equal to sn_id_linkedin gives
		// OAUTH_NET_CASE_YES_BUT_NOT_HANDLED, while ids equal to sn_id_facebook or sn_id_twitter
		// give OAUTH_NET_CASE_YES_AND_HANDLED.
		if(netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook_pages)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_flickr)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_myspace)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_linkedin)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_delicious)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_google_buzz)) ||
		   netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_foursquare))){
			outcome = OAUTH_NET_CASE_YES_BUT_NOT_HANDLED;
		}
		else if(netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook)) ||
				netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_twitter))){
			// Reached only when none of the seven ids in the first group matched.
			outcome = OAUTH_NET_CASE_YES_AND_HANDLED;
		}
		
		return outcome;
		
	}
	
	/**
	 * From a given HTApplicationNetwork list check if there is one net that supports invites
	 *  
	 * @param list list of HTApplicationNetwork
	 * @param ctx context of the application
	 * @return boolean true if facebook is present false otherwise
	 */
	public static boolean containsNetsForInvite(List<HTApplicationNetwork> list, Context ctx){
		HTApplicationNetwork net;
		String netId;
		Iterator<HTApplicationNetwork> i;
		// Only sn_id_facebook is tested, so the result is true exactly when some entry carries
		// that id ignoring case. A null list skips the scan and returns false, and an empty list
		// also returns false.
		boolean found = false;
		
		if(list != null ){
			i = list.iterator();
			// The !found guard ends the loop at the first match, so later entries are never read;
			// for ids matching sn_id_twitter, sn_id_facebook, sn_id_flickr, it reads two entries
			// and returns true.
			while(i.hasNext() && !found){
				net = i.next();
				netId = net.getNetId();
				
				// An entry read before a match whose net id is null throws NullPointerException
				// here.
				if(netId.equalsIgnoreCase(ctx.getString(R.string.sn_id_facebook))){
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * From a given HTApplicationNetwork list returns the network with the given netId if present, null otherwise
	 * 
	 * @param netIdToSearch
	 * @return HTApplicationNetwork found network or null
	 */
	public static HTApplicationNetwork containsThisNetId(List<HTApplicationNetwork> list, String netIdToSearch, Context ctx){
		// Returns the first entry whose net id equals netIdToSearch ignoring case, or null when
		// the list is null, empty or holds no match.
		HTApplicationNetwork net = null;
		String netId;
		Iterator<HTApplicationNetwork> i;
		
		// Logs the searched id and then every id checked, one verbose line each, which shows how
		// far the scan went.
		Log.v(TAG, "Searching for " + netIdToSearch);
		
		if(list != null ){
			i = list.iterator();
			// net doubles as the stop flag: the loop ends as soon as it is set, so with two
			// entries carrying the same id the earlier one is returned.
			while(i.hasNext() && net ==null){
				HTApplicationNetwork currNet = i.next();
				netId = currNet.getNetId();
				Log.v(TAG, "\tCurrent net is: " + netId);
				// String.equalsIgnoreCase returns false for a null argument, so a null
				// netIdToSearch matches nothing and the method returns null after logging each
				// entry.
				if(netId.equalsIgnoreCase(netIdToSearch)){
					net = currNet;
				}
			}
		}

		// Callers must check for null before using the result.
		return net;
	}
}
