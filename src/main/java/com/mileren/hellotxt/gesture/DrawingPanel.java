/*
 * Doodle canvas on a SurfaceView: the user draws freehand lines or drags stamp bitmaps over an
 * optional background picture. The scene can be undone step by step or rendered to a bitmap.
 * _action is an ordered log of operations, while _graphics/_color hold one entry per line and
 * _stamp/_stampPosition one per stamp. onDraw walks the log and takes the next entry from the
 * matching lists, so all five lists must change together. Every change happens under the lock of
 * the DrawingThread's surface holder and then sets toDraw. The surface callbacks start and stop
 * that thread.
 */
package com.mileren.hellotxt.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mileren.hellotxt.MyApplication.DoodleMode;
import com.mileren.hellotxt.content.HTCoordinate;

import java.util.ArrayList;

public class DrawingPanel extends SurfaceView implements SurfaceHolder.Callback{

	private static final String TAG = "DrawingPanel";
	private Bitmap sfondo;
	/**
	 * Order of drawn items: each DM_LINE entry uses the next path and colour, each DM_STAMP entry
	 * the next bitmap and position.
	 */
	private ArrayList<DoodleMode> _action=new ArrayList<DoodleMode>();
	private ArrayList<Path> _graphics=new ArrayList<Path>();
	private ArrayList<Integer> _color=new ArrayList<Integer>();
	private ArrayList<Bitmap> _stamp=new ArrayList<Bitmap>();
	private ArrayList<HTCoordinate> _stampPosition=new ArrayList<HTCoordinate>();	
	DoodleMode actualState;
	private int actualColor;
	private Path path;
	/**
	 * Redraw request flag; every mutator sets it after its locked section, and onDraw clears it.
	 */
	private boolean toDraw=true;
	private DrawingThread _thread;

	public boolean isToDraw() {
		return toDraw;
	}

	public ArrayList<DoodleMode> get_action() {
		return _action;
	}

	public void set_action(ArrayList<DoodleMode> action) {
		this._action = action;
	}

	public ArrayList<Path> get_graphics() {
		return _graphics;
	}

	public void set_graphics(ArrayList<Path> graphics) {
		this._graphics = graphics;
	}

	public ArrayList<Integer> get_color() {
		return _color;
	}

	public void set_color(ArrayList<Integer> color) {
		this._color = color;
	}

	public ArrayList<Bitmap> get_stamp() {
		return _stamp;
	}

	public ArrayList<HTCoordinate> get_stampPosition() {
		return _stampPosition;
	}

	public void set_stampPosition(ArrayList<HTCoordinate> stampPosition) {
		this._stampPosition = stampPosition;
	}

	public void set_thread(DrawingThread thread) {
		this._thread = thread;
	}

	public DoodleMode getActualState() {
		return actualState;
	}

	public void setActualState(DoodleMode actualState) {
		this.actualState = actualState;
	}

	public int getActualColor() {
		return actualColor;
	}

	public void setActualColor(int actualColor) {
		this.actualColor = actualColor;
	}

	public DrawingThread get_thread() {
		return _thread;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/**
	 * Recycles the background under the drawing lock, so onDraw, which takes the same lock, never
	 * draws it mid-recycle.
	 */
	public void cleanSfondo(){
		synchronized (_thread.getSurfaceHolder()){
			if(sfondo!=null){
				sfondo.recycle();sfondo=null;
			}
		}
		toDraw=true;}

	public Bitmap getSfondo() {
		return sfondo;
	}

	public void setSfondo(Bitmap sfondo) {
		// Replaces the background under the same lock that onDraw holds.
		synchronized (_thread.getSurfaceHolder()){
			this.sfondo = Bitmap.createBitmap(sfondo);
		}
		toDraw=true;
	}

	/**
	 * Both constructors register the view for surface callbacks and create the drawing thread,
	 * which surfaceCreated starts later.
	 */
	public DrawingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		_thread = new DrawingThread(getHolder(), this);
	}

	public DrawingPanel(Context context) {
		super(context);
		getHolder().addCallback(this);
		_thread = new DrawingThread(getHolder(), this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		synchronized (_thread.getSurfaceHolder())
		{
			// In line mode a press starts a new path, recorded with the current colour and a
			// DM_LINE log entry. Moves and the release extend that same path.
			if(actualState==DoodleMode.DM_LINE){
				if (ev.getAction() == MotionEvent.ACTION_DOWN){
					path = new Path();
					path.moveTo(ev.getX(),ev.getY());
					path.lineTo(ev.getX(),ev.getY());
					_graphics.add(path);
					_color.add(actualColor);
					_action.add(actualState);
				}else	if (ev.getAction() == MotionEvent.ACTION_MOVE){
					path.lineTo(ev.getX(),ev.getY());
					// Remove and re-add keep the current path as the last element of _graphics.
					_graphics.remove(path);
					_graphics.add(path);
				}
				else	if (ev.getAction() == MotionEvent.ACTION_UP){
					path.lineTo(ev.getX(),ev.getY());
					_graphics.remove(path);
					_graphics.add(path);
				}
			}
			// Only a stamp already placed can be moved
			if(actualState==DoodleMode.DM_STAMP && !_stampPosition.isEmpty()){
				// Every touch phase replaces the last stored position, so dragging always moves
				// the most recently added stamp to the finger.
				if (ev.getAction() == MotionEvent.ACTION_DOWN){
					HTCoordinate point=new HTCoordinate(0.0f, 0.0f);
					point.setX(ev.getX());
					point.setY(ev.getY());
					_stampPosition.remove(_stampPosition.size()-1);



					_stampPosition.add(point);	
				}else	if (ev.getAction() == MotionEvent.ACTION_MOVE){
					HTCoordinate point=new HTCoordinate(0.0f, 0.0f);
					point.setX(ev.getX());
					point.setY(ev.getY());
					_stampPosition.remove(_stampPosition.size()-1);

					_stampPosition.add(point);	
				}
				else	if (ev.getAction() == MotionEvent.ACTION_UP){
					HTCoordinate point=new HTCoordinate(0.0f, 0.0f);
					point.setX(ev.getX());
					point.setY(ev.getY());
					_stampPosition.remove(_stampPosition.size()-1);
					_stampPosition.add(point);	
				}
			}
		}
		toDraw=true;
		return true;
	}
	
	/**
	 * Decodes the drawable resource, converts it to ARGB_4444 and places it at the view centre,
	 * e.g. (240, 400) in a 480x800 view. The current actualState is added to the log.
	 */
	public void addStamp(int stampId){
		synchronized (_thread.getSurfaceHolder()){
			Log.e(TAG,"Decoding stampId: "+stampId);
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), stampId);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
			if(bitmap!=null){
				Log.e(TAG,"bitmap != null");
				int rowBytes=  bitmap.getRowBytes();
				int height = bitmap.getHeight();
				Log.e(TAG,"bitmap: "+height+" x "+rowBytes+" = "+(rowBytes*height));
			}else{
				Log.e(TAG,"bitmap == null");
			}
			_stamp.add(bitmap);
			_stampPosition.add(new HTCoordinate(getWidth()/2, getHeight()/2));
			_action.add(getActualState());
		}
		toDraw=true;
	}

	/**
	 * Undoes the last logged operation by popping it together with its path and colour, or its
	 * bitmap and position. An empty log changes nothing. Returns how many stamps remain.
	 */
	public int removeLast(){
		synchronized (_thread.getSurfaceHolder())
		{	
			if(_action.size()>0)
			{
				if(_action.get(_action.size()-1)==DoodleMode.DM_LINE){
					Path newPath=_graphics.get(_graphics.size()-1);
					_graphics.remove(newPath);
					if(_color.size()>0)
						_color.remove(_color.size()-1);
					_action.remove(_action.size()-1);
				}
				else if(_action.get(_action.size()-1)==DoodleMode.DM_STAMP){
					Bitmap bmp=_stamp.get(_stamp.size()-1);
					_stamp.remove(bmp);
					if(_stampPosition.size()>0)
						_stampPosition.remove(_stampPosition.size()-1);
					_action.remove(_action.size()-1);
				}
			}

		}
		toDraw=true;
		return _stamp.size();
	}

	/**
	 * Empties all five lists together; the background is kept.
	 */
	public void clearAll(){
		synchronized (_thread.getSurfaceHolder())
		{
			_graphics.removeAll(_graphics);
			_color.removeAll(_color);
			_stamp.removeAll(_stamp);
			_stampPosition.removeAll(_stampPosition);
			_action.removeAll(_action);
		}
		toDraw=true;
	}
	
	/**
	 * Renders the same scene through onDraw into a new ARGB_8888 bitmap of the view's current
	 * size.
	 */
	public Bitmap getDrawed(){
		Bitmap bitmap=Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		onDraw(canvas);
		return bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (_thread.getSurfaceHolder()){
			// Cleared before drawing, under the lock: a change made after this asks for one more draw
			toDraw=false;
			// Start at -1 so the first increment points at index 0 of each list.
			int counterPath=-1;
			int counterStamp=-1;
			int i=-1;
			// Each argument is 0xFF, so the canvas is filled white first.
			canvas.drawRGB(0x000000FF, 0x000000FF, 0x000000FF);
			if(sfondo!=null){
				// Fit-centre: the smaller of the two ratios keeps the whole picture visible. E.g.
				// a 480x800 view and a 1000x500 picture give 0.48 and 1.6, so the picture is drawn
				// 480x240 from (0, 280) to (480, 520).
				float scalaW=(float)getWidth()/(float)sfondo.getWidth();
				float scalaH=(float)getHeight()/(float)sfondo.getHeight();
				float _scalaSfondo=0;
				if(scalaW>scalaH){
					_scalaSfondo=scalaH;
				}
				else{
					_scalaSfondo=scalaW;
				}
				float w=sfondo.getWidth()*_scalaSfondo;
				float h=sfondo.getHeight()*_scalaSfondo;
				float x=(getWidth()-w)/2;
				float y=(getHeight()-h)/2;
				float x1=x+w;
				float y1=y+h;
				Rect retangleSrc=new Rect(0,0,sfondo.getWidth(),sfondo.getHeight());
				RectF retangleBck=new RectF(x,y,x1,y1);

				canvas.drawBitmap(sfondo,retangleSrc,retangleBck, null);
			}
			for (DoodleMode act:_action)
			{
				i++;	
				if (act==DoodleMode.DM_LINE && _graphics.size()>counterPath)
				{
					counterPath++;
					Paint mPaint=new Paint();
					mPaint.setDither(true);
					mPaint.setColor(this._color.get(counterPath));
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeJoin(Paint.Join.ROUND);
					mPaint.setStrokeCap(Paint.Cap.ROUND);
					mPaint.setStrokeWidth(3);					
					canvas.drawPath(_graphics.get(counterPath), mPaint);
				}
				if (act==DoodleMode.DM_STAMP&& _stamp.size()>counterStamp)
				{
					counterStamp++;
					Bitmap bitmap=_stamp.get(counterStamp);
					// stamp is centred on its stored position
					float x=_stampPosition.get(counterStamp).getX()-(float)(bitmap.getWidth()/2);
					float y=_stampPosition.get(counterStamp).getY()-(float)(bitmap.getHeight()/2);
					float h=bitmap.getHeight();
					float w=bitmap.getWidth();
					RectF retangle=new RectF(x,y,x+w,y+h);
					canvas.drawBitmap(bitmap,null, retangle, null);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A size or format change only asks for a redraw.
		toDraw=true;
	}

	/**
	 * Passes false to setRunning; the same thread object stays in place.
	 */
	public void PauseThread(){
		_thread.setRunning(false);
	}

	public void ResumeThread(){
		_thread.setRunning(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the thread only if is_run reports it idle, so a surface recreated while it runs
		// does not start it again.
		if (!_thread.is_run())	{
			_thread.setBe(true);
			_thread.setRunning(true);
			_thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the thread and joins it, retrying on interruption until it has ended. It then
		// builds a new DrawingThread, because a finished Java Thread cannot be started again; the
		// next surfaceCreated starts that one.
		if (_thread.is_run())
		{
			boolean retry = true;
			_thread.setRunning(false);
			_thread.setBe(false);
			while (retry)
			{
				try
				{
					_thread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
				}
			}
			_thread = new DrawingThread(getHolder(), this);
		}
	}
}
