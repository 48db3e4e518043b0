/*
 * Holds the per-player state of one bag object and the tree of child objects it contains, and
 * decides how the object is shown when opened. Most lookups, such as by ID, searches, list and
 * tutorial finders, and the latest running chrono, recurse depth-first through childObjects, each
 * child using its own controller. launchActivityOrGetViewToPush either returns a view for the
 * caller to push or starts an activity itself, and in both cases it marks the object read through
 * readStart. That call fires change events and saves circuit progress. Progress fields are
 * persisted with a versioned Externalizable format, and chrono timing is kept as a '|'-separated
 * string in state.
 */
package com.oblavan.base.gamelogic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.AppManager;
import com.oblavan.base.GenericFlipperActivity;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.components.ReassembledImageFactory;
import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.imagezoom.OfflineMapGallery.OfflineMapGalleryImageDefinition;
import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.ChronoObjectView;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.components.objects.ImagePuzzleActivity;
import com.oblavan.base.components.objects.OverlayCameraObjectActivity;
import com.oblavan.base.components.panorama.PanoramaCalibrageActivity;
import com.oblavan.base.components.portal.GameView;
import com.oblavan.base.components.portal.GameViewF2;
import com.oblavan.base.components.riddles.DynPuzzleAnswerActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.furetutils.HtmlUtils;
import com.oblavan.furetutils.Strings;
import com.oblavan.utils.Misc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BagObjectController extends BaseController implements Externalizable {
	private static final long serialVersionUID = 1L;

	public static int OBJECT_COMPARE_OPTION_VALUE_CAN_CHANGE = 1;
	
	public int compareOption = 0;
	
	/**
	 * A negative value keeps the object out of distance-based ordering, because
	 * getOrderedInsertIndexOfObject requires both objects to have a geoGroup of 0 or more.
	 */
	public int geoGroup = -2;

	/**
	 * viewed is 0 until readStart or setBagObjectsViewed sets it to 1, and resetViewed clears it
	 * again. added counts addedToBag calls.
	 */
	public int viewed;
	public int added;

	public ArrayList<BagObject> childObjects;

	/**
	 * Persisted by writeExternal and shared by reference when copyState copies another object's
	 * state.
	 */
	public ArrayList<PuzzlePieceLocation> puzzlePieces;

	public int rewardedAtQuestionId;
	/**
	 * A '|'-separated list of riddle IDs; copyState keeps only IDs whose riddle exists in this
	 * circuit.
	 */
	public String rewardedAtUnlockedQuestions;

	/**
	 * Chrono objects store "accumulatedMillis|running|timestampMillis" here, for example
	 * "5000|1|1700"; an empty string means the chrono has never run.
	 */
	public String state;

	public ArrayList<BagObject> objectsListCache = null;
	
	protected int _showChildrenCount = 0;
	
	/**
	 * Parsed once from object.mustOwnObjectIds on the first someRewardConditions call; later edits
	 * to that string are not seen.
	 */
	private ArrayList<Integer> mustOwnObjectIdsArrCache = null;
	
	/**
	 * Tri-state: 0 means not computed yet, 1 annotated, -1 not annotated. _showChildrenCount uses
	 * the same scheme.
	 */
	protected int isMapAnnotatedCache = 0;
	protected MapAnnotation firstMapAnnotationCache = null;
	
	/**
	 * -1 means not computed yet; setOptionsCache fills both values from the first map annotation
	 * or the circuit defaults.
	 */
	int _showMapPointer = -1;
	int _showMapDistance = -1;
	
	/**
	 * Built lazily by getStringForSearch and never invalidated, so title or html edits after the
	 * first search are not reflected.
	 */
	String stringForSearchCache = null;
	
	String _exportTextCache = null;
	String _exportShareTitleCache = null;

	BagObject object;

	/**
	 * defaults() must run before any other member is used, since childObjects and puzzlePieces
	 * start null.
	 */
	public BagObjectController(BagObject object) {
		this.object = object;

		defaults();
	}

	private void defaults() {
		childObjects = new ArrayList<BagObject>();
		puzzlePieces = new ArrayList<PuzzlePieceLocation>();

		viewed = 0;
		added = 0;

		state = "";
		
		rewardedAtQuestionId = -1;
		rewardedAtUnlockedQuestions = "";
	}

	@Override
	protected DataOptionsManager getDataOptionsManager() {
		// Built lazily from object.options on first use and then reused for every option query.
		if (optionsManager == null)
			optionsManager = new DataOptionsManager(object.options);

		return optionsManager;
	}

	public boolean isObjectAvailableForCurrentPlayer() {
		return getDataOptionsManager().isAvailableForCurrentPlayer(object.circuit);
	}
	
	public boolean isImageOnly() {
		// Example: a type 4 object with an asset and empty html is image-only, html containing
		// "no_html" keeps it image-only, and any other non-empty html makes it a full HTML object.
		boolean result = (object.type == 4 && object.asset != null && object.asset.length() > 0);
		if (result && object.html.length() != 0 && object.html.indexOf("no_html") < 0)
			result = false;
		
		return result;
	}
	
	public boolean isShowChildrenCount() {
		// Same tri-state caching as isMapAnnotatedCache, so the html scan happens only once.
		if (_showChildrenCount == 0) {
			_showChildrenCount = -1;
			if (object.html.indexOf("show_children_count") >= 0)
				_showChildrenCount = 1;
		}
		
		return _showChildrenCount == 1;
	}
	
	public boolean platformFilterIsOK(String options) {
		// Accepted when no PLATFORM variable is set, or when it lists APP or ANDROID
		String val = null;		
		if(options != null && options.length() > 0)
		{
	   		HashMap<String, ArrayList<String>> vars = Misc.getVariables( options );
	   		// Only the first value of the PLATFORM variable is read. For example "IOS|ANDROID" is
	   		// accepted, while "IOS" alone is rejected.
	   		if(vars != null && vars.containsKey("PLATFORM"))
	   			val = vars.get("PLATFORM").get(0);
		}
		
		if (val != null && val.length() > 0) {
			String []possibilities = val.split("\\|");
			for (int x = 0; x < possibilities.length; x++) {
				String p = possibilities[x];
				if (p.equals("APP"))
					return true;
				if (p.equals("ANDROID"))
					return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	public ArrayList<String> getFadingSlideTitles() {
		// The titles sit between "fadingslideSTART" and "fadingslideEND" and are '#'-separated.
		// Adding 17 skips the 16-character start token plus one more character, and subtracting 1
		// from the end index drops the character before the end token. If the end token is absent,
		// last becomes -2 and null is returned.
		int first = object.html.indexOf("fadingslideSTART");
		if (first >= 0) {
			int last = object.html.indexOf("fadingslideEND") - 1;
			first += 17;
			if (last > first) {
				String txt = object.html.substring(first, last);
				String[] arr = txt.split("#");
				
				ArrayList<String> result = new ArrayList<String>();
				result.addAll(Arrays.asList(arr));
				return result;
			}
		}
		
		return null;
	}
	
	public boolean getFadingSlideShowReality() {
		boolean result = true;
		
		if (object.html.indexOf("dont_show_reality") >= 0)
			result = false;
		
		return result;
	}

	/**
	 * Splits the asset string on '#'; getDynamicListButtonDrawable reads entries 0 to 3 from this
	 * list, so list button objects need at least four entries.
	 */
	public ArrayList<String> getAssets() {
		String arr = object.asset;
		String[] strArr = arr.split("#");

		ArrayList<String> result = new ArrayList<String>();
		result.addAll(Arrays.asList(strArr));

		return result;
	}

	public void addChildObject(BagObject obj) {
		// Inserting at the ordered index keeps childObjects sorted by order, or by distance within
		// a geo group. resetViewed then clears viewed up the parent chain so the new child shows
		// as unread on every ancestor.
		int insertionIdx = getOrderedInsertIndexOfObject(obj, childObjects);
		childObjects.add(insertionIdx, obj);

		resetViewed();
	}

	public void addedToBag() {
		added++;
	}

	public boolean isViewed() {
		return viewed > 0;
	}

	/**
	 * The report log is sent on every call. The events and the progress save happen only on the
	 * first read, and only that first call returns true.
	 */
	public boolean readStart() {
		ObjectReportManager.getInstance().sendLog(object);		

		boolean result = false;

		if (viewed <= 0) {
			viewed = 1;
			
			ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
			
			// Listeners for annotations are notified only when this object is linked from a map
			// annotation, which isMapAnnotated resolves and caches.
			if (isMapAnnotated())
				ActivityReceiver.fireEvent("com.oblavan.base.ANNOTATIONS_CHANGED"); // If the objects changes, all annotations must change as well
			
			Settings.getInstance().saveCircuitProgress(object.circuit);
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Walks parentID links through the circuit's object lookup, so clearing a child also clears
	 * every ancestor up to the root or to the first parent that cannot be found.
	 */
	public void resetViewed() {
		viewed = 0;

		if (object.parentID != 0) {
			BagObject parent = object.circuit.controller.getObjectWithId(object.parentID);
			if (parent != null) parent.controller.resetViewed();
		}
	}

	public View launchActivityOrGetViewToPush(Context ctx) {
		return launchActivityOrGetViewToPush(ctx, false, false);
	}

	/**
	 * Branches that build a view set result. Branches that start an activity, a flipper or the map
	 * set mustRead and return null. Branches that find nothing to show leave the object unread.
	 */
	public View launchActivityOrGetViewToPush(Context ctx, boolean forceFullScreen, boolean forceDisableFullScreen) {
		View result = null;

		boolean fullScreen = getDataOptionsManager().isFullscreen() || forceFullScreen;

		// Set by the branches that launch something themselves; a returned view always marks the object as read
		boolean mustRead = false;

		if (object.type == 12) {
			boolean allImage = true;
			for (BagObject childObj : childObjects) {
				if (!childObj.controller.isImageOnly()) {
					allImage = false;
					break;
				}
			}

			// An empty child list would pass the loop as "all images", so it is forced to the list
			// view instead of an empty gallery.
			allImage = (childObjects.size() == 0) ? false : allImage; 
			
			if (allImage) {
				ArrayList<OfflineMapGalleryImageDefinition> arr = new ArrayList<OfflineMapGalleryImageDefinition>();
				for (BagObject childObj : childObjects)
					arr.add(new OfflineMapGalleryImageDefinition(childObj.asset, childObj.controller.canBeSaved(), false));
				
				result = new OfflineMapGallery(ctx, arr, null, 0, 0);
			} else {
				result = new BagObjectsView(ctx, childObjects);
			}
		} else if (object.type == 28) {
			ArrayList<BagObject> listObjs = DynamicListManager.getInstance().getListObjects(object);
			result = new BagObjectsView(ctx, listObjs);
		} else if (object.type == 2 || object.type == 4) {
			if (object.controller.isImageOnly()) {
				ArrayList <OfflineMapGalleryImageDefinition> arr = new ArrayList <OfflineMapGalleryImageDefinition>();
				arr.add(new OfflineMapGalleryImageDefinition(object.asset, this.canBeSaved(), false));
		
				result = new OfflineMapGallery(ctx, arr, null, 0, 0);
			} else {
				result = new HtmlObjectView(ctx, object, fullScreen);
			}
		} else if (object.type == 17) {
			result = new ChronoObjectView(ctx, object);
		} else if (object.type == 5) {
			ArrayList<String> arr = getFadingSlideTitles();
			String slideDelays = arr == null ? "" : Strings.join(arr, "#");
			
			String title = object.title;
			if (title == null || title.length() == 0)
				title = object.shortTitle;
			
			OverlayCameraObjectActivity.launch(ctx, object.asset, title, slideDelays, getFadingSlideShowReality(),
					object.html.contains("camera_shot"), false, object.html.contains("scale_crop"));
			mustRead = true;
		} else if (object.type == 13) {
			ImagePuzzleActivity.launch(this);
			mustRead = true;
		} else if (object.type == 15 || object.type == 16) {			
			RiddleAnswer answer;
			BagObject linkingBagObject = null;
			
			// Type 16 objects have no answer of their own: the answer comes from the type 15
			// object whose dyn-puzzle answer mentions this object's ID.
			if (object.type == 15) {
				answer = object.circuit.controller.getAnswerWithId(object.referenceID);
			} else {
				linkingBagObject = object.circuit.controller.findObjectDynPuzzleContaining(object);
				if (linkingBagObject != null)
					answer = object.circuit.controller.getAnswerWithId(linkingBagObject.referenceID);
				else
					answer = null;
			}

			if (answer != null) {
				if (answer.type == 14) {					
					// When reached through a linking object, that linking object is marked read
					// instead of this one.
					if (linkingBagObject != null)
						linkingBagObject.controller.readStart();
					else
						mustRead = true;
					
					DynPuzzleAnswerActivity.launch(answer, false);
				}
				else if (answer.type == 13 || answer.type == 17) {
					answer.controller.launchAR();
					mustRead = true;
				}			
			}
		} else if (object.type == 22) {
			ArrayList<OfflineMapGalleryImageDefinition> arr = new ArrayList<OfflineMapGalleryImageDefinition>();
			String fname = ReassembledImageFactory.getReassembledImageUrl(object);
			arr.add(new OfflineMapGalleryImageDefinition(fname, true, false));

			result = new OfflineMapGallery(ctx, arr, null, 0, 0);
		} else if (object.type == 23) {
			PanoramaCalibrageActivity.playPanoramaCalibrage(object.html, null);
			mustRead = true;
		} else if (object.type == 24) {
			CircuitRiddle riddle = object.circuit.controller.getRiddleWithId(object.referenceID);
			// The riddle is unlocked with an empty argument only when it is locked and this
			// object's html contains "force_unlock".
			if (riddle.controller.isLocked() && isForceUnlock())
				riddle.controller.unlock("");

			PlayingManager.getInstance().engineActivity.pushRiddleCurrentFlipper(riddle);
			mustRead = true;
		} else if (object.type == 25) {
			ArrayList<OfflineMapGalleryImageDefinition> arr = new ArrayList<OfflineMapGalleryImageDefinition>();				

			// Each '|'-separated html entry is a file name, optionally followed by "#ASPECT_FILL",
			// for example "a.jpg|b.jpg#ASPECT_FILL". The asset becomes the gallery's extra
			// argument.
			String[] items = object.html.split("\\|");
			for (int j = 0; j < items.length; ++j) {
				String fname = items[j];
				String[] arr2 = fname.split("#");
				boolean aspectFill = false;
				if(arr2.length > 1)
				{
					fname = arr2[0];
					aspectFill = arr2[1].equals("ASPECT_FILL");
				}
				
				arr.add(new OfflineMapGalleryImageDefinition(fname, false, aspectFill));
			}

			ShowViewActivity.showView(new OfflineMapGallery(ctx, arr, object.asset, 1, 0), (Activity) ctx);
			mustRead = true;
		} else if (object.type == 7 || object.type == 14) {
			if (object.type == 14) {
				ArrayList<Integer> indexes = new ArrayList<Integer>();
				// Html lists offline map names separated by '|'. Only names found in the circuit's
				// offlineMaps become indexes, and the wanted indexes are stored before the event
				// fires so receivers can read them.
				String[] files = object.html.split("\\|");
				for (String file : files) {
					int index = object.circuit.controller.offlineMaps.indexOf(file);
					if (index >= 0)
						indexes.add(index);
				}
				
				if (indexes.size() > 0) {
					object.circuit.controller.wantedOfflineMapIndexes = indexes;
					
					ActivityReceiver.fireEvent("com.oblavan.base.OFFLINEMAP_INDEXES_INTENT");
				}
			}
			
			PlayingManager.getInstance().engineActivity.showMap(true, true);
			mustRead = true;
		} else if (object.type == 26) {
			if (AppManager.getInstance().isFuret2())
				result = new GameViewF2(ctx, object.linkedCircuit, false, -1, object);
			else
				result = new GameView(ctx, object.linkedCircuit, false, -1, object, false, "", -1);
		}
		
		if (result != null) {
			mustRead = true;
			
			// In fullscreen the view built here is discarded, and GenericFlipperActivity rebuilds
			// it through ObjectViewCreator. That second call passes forceDisableFullScreen so it
			// returns its view instead of redirecting again.
			if (getDataOptionsManager().isFullscreen() && !forceDisableFullScreen) {
				GenericFlipperActivity.show(PlayingManager.getInstance().engineActivity, new ObjectViewCreator());
				result = null;
			}
		}
		
		// readStart runs in every call that reaches here with mustRead set, including the rebuild
		// done by ObjectViewCreator. Only the first such call changes viewed.
		if (mustRead) 
			readStart();
		
		return result;
	}

	public boolean isForceUnlock() {
		return object.html.contains("force_unlock");
	}

	public boolean canBeSaved() {
		// Only image objects (type 4 with a non-empty asset) can be saved, and only when their
		// html contains "can_be_saved".
		boolean result = (object.type == 4 && object.asset != null && object.asset.length() > 0);
		if (result) result = object.html.contains("can_be_saved");

		return result;
	}

	/**
	 * Depth-first, pre-order search: this object first, then each child subtree in list order. It
	 * returns the first match or null.
	 */
	public BagObject getObjectWithId(int ID) {
		if (object.ID == ID)
			return object;
		else {
			for (BagObject bo : childObjects) {
				BagObject found = bo.controller.getObjectWithId(ID);
				if (found != null)
					return found;
			}
		}

		return null;
	}

	public int childCount() {
		return childObjects.size();
	}

	public ArrayList<String> childAssets() {
		ArrayList<String> result = new ArrayList<String>();
		for (BagObject o : childObjects) {
			result.add(o.asset);
		}

		return result;
	}

	private void readObject(ObjectInputStream in) throws NotActiveException, IOException, ClassNotFoundException {
		defaults();
		in.defaultReadObject();
	}
	
	/**
	 * Scans from the end and returns the slot after the last element whose order is less than or
	 * equal to obj.order, so equal orders keep insertion order. Example: orders [1,3,3,5] and a
	 * new order of 3 give index 3.
	 */
	public static int getOrderedInsertIndexOfObject(BagObject obj, ArrayList<BagObject> objects) {
		int count = objects.size();
		
		while(count-- > 0) {
			BagObject objCur = objects.get(count);
			
			// When the scanned element shares obj's geo group and a last played location is known,
			// ordering switches to distance. The backward scan restarts at that element and
			// continues across all earlier elements, and an object without an annotation counts as
			// distance -1, so it sorts before any located object.
			if (objCur.controller.geoGroup >= 0 && obj.controller.geoGroup >= 0 && objCur.controller.geoGroup == obj.controller.geoGroup) {
				Location lastLoc = obj.circuit.controller.lastPlayedGeoloc;
				if (lastLoc != null) {
					float distObj = obj.controller.isMapAnnotated() ? lastLoc.distanceTo(obj.controller.getFirstMapAnnotationObject().getLocation()) : -1; 
					float distCur;
					// Within the same geo group, order by distance starting from the current object
					count++;
					while (count > 0) {
						objCur = objects.get(--count);	
						
						distCur = objCur.controller.isMapAnnotated() ? lastLoc.distanceTo(objCur.controller.getFirstMapAnnotationObject().getLocation()) : -1;

						if (distCur <= distObj)
							return count + 1;
					}
					
					return 0;
				}
			}
			
			if (objCur.order <= obj.order)
				return count + 1;
		}
		
		return 0;
	}

	public Drawable getIconDrawable() {
		Drawable iconDrawable = null;
		// An empty icon name falls back to the app's default bag icon resource, and then to a
		// generic drawable if that resource does not exist.
		if (!object.icon.equals(""))
			iconDrawable = Settings.getInstance().getCircuitDrawable(object.circuit, object.icon);
		else {
			int resID = Settings.getDrawableId("jdp_defaultbagicon");
			if (resID != 0) 
				iconDrawable = Settings.getInstance().applicationContext.getResources().getDrawable(resID);
			else 
				iconDrawable = Settings.getDrawable("jdp_icon_fg");
		}

		return iconDrawable;
	}

	public Drawable getObjectBackground() {
		Drawable bgDrawable = null;
		if (!object.asset.equals("")) {
			String path = Settings.getInstance().getFilesDirectory(object.circuit, object.asset).getPath(); 
			bgDrawable = Drawable.createFromPath(path);
		} else
			bgDrawable = Settings.getInstance().getBackgroundScreen0(object.circuit);

		return bgDrawable;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// "BagObjectController" - version 6
		out.writeInt(6);

		out.writeInt(viewed);
		out.writeInt(added);

		int count = childObjects.size();
		out.writeInt(count);
		for (int i = 0; i < count; ++i) {
			// Children are saved only by internalID; readExternal resolves them through the
			// circuit's allObjectsByInternalID, so that lookup must be filled before this
			// controller is read.
			BagObject child = childObjects.get(i);
			out.writeLong(child.internalID);
		}

		out.writeInt(object.value);

		count = puzzlePieces.size();
		out.writeInt(count);
		for (int i = 0; i < count; ++i) {
			PuzzlePieceLocation ppl = puzzlePieces.get(i);
			ppl.writeExternal(out);
		}

		out.writeInt(object.type2);

		out.writeUTF(state);

		// version 6
		out.writeInt(rewardedAtQuestionId);
		out.writeUTF(rewardedAtUnlockedQuestions);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// "BagObjectController" - version 6
		int version = in.readInt();

		viewed = in.readInt();
		added = in.readInt();

		childObjects = new ArrayList<BagObject>();
		int count = in.readInt();
		for (int i = 0; i < count; ++i) {
			long id = 0;

			// Versions before 5 wrote child IDs as int rather than long.
			if (version >= 5)
				id = in.readLong();
			else
				id = in.readInt();

			BagObject child = object.circuit.allObjectsByInternalID.get(id);
			childObjects.add(child);
		}

		// Each later field is read only when the stored version is high enough. Older data keeps
		// the values already held, which are the defaults for state and the rewarded fields.
		if (version >= 1)
			object.value = in.readInt();

		puzzlePieces = new ArrayList<PuzzlePieceLocation>();
		if (version >= 2) {
			count = in.readInt();
			for (int i = 0; i < count; ++i) {
				PuzzlePieceLocation ppl = new PuzzlePieceLocation();
				ppl.readExternal(in);
				puzzlePieces.add(ppl);
			}
		}

		if (version >= 3)
			object.type2 = in.readInt();

		if (version >= 4)
			state = in.readUTF();

		if(version >= 6)
		{
			rewardedAtQuestionId = in.readInt();
			rewardedAtUnlockedQuestions = in.readUTF();
		}
	}

	public BagObject findObjectDynPuzzleContaining(BagObject thisObj) {
		boolean result = false;

		if (object.type == 15) {
			RiddleAnswer answer = object.circuit.controller.getAnswerWithId(object.referenceID);
			if (answer != null && answer.type == 14) {
				// Matches the JSON-like fragment object_id":"<ID>" inside the first correct
				// answer, so a type 15 object whose type 14 answer references thisObj is returned.
				// Otherwise children are searched depth-first.
				String toFind = "object_id\":\"" + thisObj.ID + "\"";
				String allAnswers = answer.correctAnswers.get(0);
				if (allAnswers.contains(toFind))
					result = true;
			}
		}

		if (result)
			return object;
		else {
			for (BagObject childObj : childObjects) {
				BagObject containingObj = childObj.controller.findObjectDynPuzzleContaining(thisObj);
				if (containingObj != null)
					return containingObj;
			}

			return null;
		}
	}

	public boolean isSentByAnotherPlayer() // if > -2 gives the BFPlayer ID
	{
		return object.fromF3PlayerId > -2;
	}

	public boolean isRemote() {
		return object.remoteDestF3RoleId != 0;
	}

	public boolean isRemoteOnly() // Doesnt appear localy only
	{
		return object.remoteType == 1;
	}

	public boolean someRewardConditions() {
		// Positive IDs must be owned and negative IDs must not be owned. For example "3|-7"
		// requires object 3 in the bag and object 7 absent. Empty segments are skipped.
		if(mustOwnObjectIdsArrCache == null)
		{
			mustOwnObjectIdsArrCache = new ArrayList<Integer>();
			if (object.mustOwnObjectIds != null && object.mustOwnObjectIds.length() > 0) {
				String [] arr = object.mustOwnObjectIds.split("\\|");
				for (String s : arr) {
					if (s.length() > 0)
						mustOwnObjectIdsArrCache.add(Integer.parseInt(s));
				}
			}
		}
		
		for (Integer id : mustOwnObjectIdsArrCache) {
			if (id < 0) {
				if (object.circuit.controller.getObjectWithId(-id) != null)
					return false; // These objects can't be in the player's bagobjects
			} else {
				if (object.circuit.controller.getObjectWithId(id) == null)
					return false;
			}
		}

		// The gold check is skipped when the circuit has no gold value. goldMax of 0 or less means
		// there is no upper bound.
		if (object.circuit.controller.gold != null) {
			if (object.circuit.controller.gold.value < object.goldMin)
				return false;

			if (object.goldMax > 0 && object.circuit.controller.gold.value > object.goldMax)
				return false;
		}

		// The role restriction applies only to F3 circuits with a positive mustBeF3RoleId, and a
		// missing player fails it.
		if (object.circuit.controller.isFuret3() && object.mustBeF3RoleId > 0) {
			if (object.circuit.controller.f3Player() == null || object.circuit.controller.f3Player().roleID != object.mustBeF3RoleId)
				return false;
		}

		return true;
	}

	public void setBagObjectsViewed() {
		viewed = 1;
		for (BagObject obj : childObjects)
			obj.controller.setBagObjectsViewed();
	}
	
	public void resetMapAnnotationCache() {
		isMapAnnotatedCache = 0;
		firstMapAnnotationCache = null;
	}
	
	// We just keep the first annotation object linked to this object
	public Boolean updateMapAnnotationCache(MapAnnotation annotation) {
		if (isMapAnnotatedCache == 1)
			return false;
		
		firstMapAnnotationCache = annotation;
		isMapAnnotatedCache = 1;
		
		return true;
	}
	
	public boolean isMapAnnotated() {
		if (isMapAnnotatedCache == 0)
			getFirstMapAnnotationObject();
		
		return isMapAnnotatedCache == 1;
	}
	
	/**
	 * Type 24 objects also match annotations that link their referenced riddle. The result is
	 * cached as 1 or -1 until resetMapAnnotationCache sets it back to 0.
	 */
	protected MapAnnotation getFirstMapAnnotationObject() {
		if (isMapAnnotatedCache == 0) {
			int riddleId = -1;
			if (object.type == 24)
				riddleId = object.referenceID;
			
			ArrayList<MapAnnotation> annotations = object.circuit.controller.getMapAnnotationsLinkingObjectOrRiddle(object.ID, riddleId, true);
			if (annotations.size() > 0) {
				isMapAnnotatedCache = 1;
				firstMapAnnotationCache = annotations.get(0);
			} else {
				isMapAnnotatedCache = -1;
				firstMapAnnotationCache = null;
			}
		}
		
		return firstMapAnnotationCache;
	}
	
	protected void setOptionsCache() {
	    MapAnnotation ann = getFirstMapAnnotationObject();
		if (ann != null) {
			// A value of 0 or more on the annotation overrides the circuit's list default; a
			// negative value defers to it.
			if (ann.canShowMapPointer >= 0)
				_showMapPointer = ann.canShowMapPointer;
			else
				_showMapPointer = object.circuit.showMapPointerInLists;

			if (ann.canShowMapDistance >= 0)
				_showMapDistance = ann.canShowMapDistance;
			else
				_showMapDistance = object.circuit.showMapDistanceInLists;
		} else {
			_showMapPointer = object.circuit.showMapPointerInLists;
			_showMapDistance = object.circuit.showMapDistanceInLists;
		} 
	}
	
	public boolean canShowMapPointer() {
		if (_showMapPointer == -1)
			setOptionsCache();
			
		return _showMapPointer > 0;
	}
	
	public boolean canShowMapDistance() {
		if (_showMapDistance == -1)
			setOptionsCache();
			
		return _showMapDistance > 0;
	}
	
	protected String getStringForSearch() {
		if (stringForSearchCache == null) {
			// Keywords are matched as plain substrings of this normalised text, so they need the
			// same normalisation to match.
			String text = object.shortTitle + " " + object.title + " " + HtmlUtils.replaceHtmlEntities(object.html);
			stringForSearchCache = Misc.stringforSearch(text);
		}
		
		return stringForSearchCache;
	}

	// Bag search: if flag is ON, returns objects in bag containing ALL keywords
	//			   else: return objects on bag containing at least one.
	public ArrayList<BagObject> searchInObjects(String[] keywords, boolean searchInGDD)
	{
		// When all keywords are required, n counts the matching keywords. Otherwise the loop stops
		// at the first hit, and n is 0 or 1.
		int n = 0;
		for(String s:keywords)
		{
			if (getStringForSearch().contains(s)) {
				n++;
				if(AppManager.BAG_SEARCH_RETURNS_OBJECTS_CONTAINING_ALL_KEYWORDS == false)
					break;
			}
			
		}
		
		ArrayList<BagObject> result = null;
		
		// With an empty keyword array n stays 0, so this object is never included. The method
		// returns null rather than an empty list when nothing in the subtree matches.
		if (n > 0 && (AppManager.BAG_SEARCH_RETURNS_OBJECTS_CONTAINING_ALL_KEYWORDS == false || n >= keywords.length))
		{
			result = new ArrayList<BagObject>();
			result.add(object);
		}
		
		int count = childObjects.size();		
		for(int i = 0; i < count; i++)
		{
			BagObject bo = childObjects.get(i);
			ArrayList<BagObject>subs = bo.controller.searchInObjects(keywords, searchInGDD);
			if(subs != null)
			{
				if(result == null)
					result = new ArrayList<BagObject>();
				result.addAll(subs);
			}
		}

		// Also searches the objects listed by this object's dynamic list. It skips those already
		// found, but matches inside their subtrees can still repeat entries.
		if(searchInGDD)
		{
			ArrayList<BagObject> list = DynamicListManager.getInstance().getListObjects(object);
			for (BagObject bo : list)
			{
				if(result !=null && result.contains(bo))
					continue;
				
				ArrayList<BagObject>subs = bo.controller.searchInObjects(keywords, searchInGDD);
				if(subs != null)
				{
					if(result == null)
						result = new ArrayList<BagObject>();
					result.addAll(subs);
				}
			}
		}
		
		return result;		
	}
	
	public static ArrayList<BagObject> searchInObjects(Circuit c, String[] keywords, ArrayList <BagObject>objs, boolean searchInGDD)
	{
		// Results are de-duplicated across the given roots. When the circuit orders by POI
		// distance (bagOrderPoiDistance > 0), each new hit is placed with
		// getOrderedInsertIndexOfObject instead of being appended.
		ArrayList<BagObject> result = null;
		
		int count = objs.size();
		for (int i = 0; i < count; i++) {
			BagObject bo = objs.get(i);
			ArrayList<BagObject> subs = bo.controller.searchInObjects(keywords, searchInGDD);
			if (subs != null) {
				if (result == null)
					result = new ArrayList<BagObject>();

				for (BagObject  subobj : subs) {
					if (!result.contains(subobj)) {
						// Positive bagOrderPoiDistance keeps the merged results in the same order
						// used for child insertion; otherwise hits keep discovery order.
						if (c.bagOrderPoiDistance > 0) {
							int insertionIdx = getOrderedInsertIndexOfObject(subobj, result);
							result.add(insertionIdx, subobj);
						} else
							result.add(subobj);
					}
				}
			}
		}			
		
		return result;
	}
	
    public void reorderObjects() 
    {
		int count = childObjects.size();
		if(count > 0)
		{
			// The circuit sorts this level, then each child sorts its own children, so the whole
			// subtree ends up reordered.
			object.circuit.controller.reorderObjectsInArray(childObjects);
			for(int i = 0; i < count; i++)
			{
				BagObject bo = childObjects.get(i);
				bo.controller.reorderObjects();
			}		
		}
    }
	
	protected BagObject getFirstHelpAnswerObjectForThisTutorial(BagObject riddle) {
		// A type 29 object whose html is exactly the riddle's ID, compared ignoring case, is a
		// help answer for that riddle. Children are searched from last to first, so later-added
		// subtrees win.
		if (object.type == 29 && object.html.equalsIgnoreCase("" + riddle.ID)) 
			return object;
		else {
			for (int i = childObjects.size() - 1; i >= 0; --i) {
				BagObject child = childObjects.get(i);

				BagObject result = child.controller.getFirstHelpAnswerObjectForThisTutorial(riddle);
				if (result != null)
					return result;
			}
		}
		
		return null;
	}
	
	public BagObject getFirstTutorialObject() {
		if (object.type == 25)
			return object;
		else {
			for (BagObject child : childObjects) {
				BagObject tuto = child.controller.getFirstTutorialObject();
				if (tuto != null)
					return tuto;
			}
		}
		
		return null;
	}
	
	/**
	 * Same reverse-order search as above, but matches type 29 objects by referenceID instead of
	 * html.
	 */
	public BagObject getAnswerHelpObject(int answerId) {
		if (object.type == 29 && object.referenceID == answerId) 
			return object;
		else {
			for (int i = childObjects.size() - 1; i >= 0; --i) {
				BagObject child = childObjects.get(i);

				BagObject result = child.controller.getAnswerHelpObject(answerId);
				if (result != null)
					return result;
			}
		}
		
		return null;
	}
	
	public BagObject getAnswerHelpTutoObject() {
		if (object.type == 29) {
			try {
				// Non-numeric html makes parseInt throw, and the exception is swallowed, so null
				// is returned.
				int objId = Integer.parseInt(object.html);
				return object.circuit.controller.getObjectWithId(objId);
			}
			catch (Exception e) {}
		}
		
		return null;
	}
	
	public boolean isList() {
		return object.type == 28;
	}
	
	public boolean isDynamicList() {
		if (isList())
			return object.html.contains("dynamic_list");
		else
			return false;
	}
 
	public String getExportText() {
		// Text between "exportSTART#" and "#exportEND". The empty-string cache means a missing
		// token is not searched again.
		if (_exportTextCache == null) {
			_exportTextCache = "";
			
			String token = "exportSTART#";
        	int fstLen = token.length();
        	int fst = object.html.indexOf(token);
        	if (fst >= 0){
        		int lst = object.html.indexOf("#exportEND");
        		if (lst >= 0) 
        			_exportTextCache = object.html.substring(fst + fstLen, lst);
        	}
        }

        return _exportTextCache;
    }
	
	public String getExportShareTitle() {
        if (_exportShareTitleCache == null) {
        	_exportShareTitleCache = "";
      		
        	//_exportText can be separated from the share title
        	String token = "exportsharetitleSTART#";
        	int fstLen = token.length();
        	int fst = object.html.indexOf(token);
        	if(fst >= 0){
        		int lst = object.html.indexOf("#exportsharetitleEND");
        		if (lst >= 0){
        			_exportShareTitleCache = object.html.substring(fst + fstLen, lst);
        		} 
        	}

        	// Falls back to the export text when no separate share title is present.
        	if(_exportShareTitleCache.length() == 0)
        		_exportShareTitleCache = getExportText();
        }

        return _exportShareTitleCache;
    }
	
	/**
	 * Pre-order collection of dynamic lists in the subtree; returns null rather than an empty list
	 * when there are none.
	 */
	public ArrayList<BagObject> getDynamicLists()
	{
		ArrayList <BagObject> result = null;
		
		boolean foundInThis = isDynamicList();
		if(foundInThis)
		{
			result = new ArrayList<BagObject>();
			result.add(object);
		}
		
		for (BagObject childObj : childObjects) 
		{
			ArrayList <BagObject> foundInChild = childObj.controller.getDynamicLists();
			
			if(foundInChild != null && foundInChild.size() > 0)
			{
				if(result == null)
					result = new ArrayList<BagObject>();
				result.addAll(foundInChild);
			}
		}
		
		return result;
	}
	
	public ArrayList<BagObject> getLists()
	{
		ArrayList <BagObject> result = null;
		
		boolean foundInThis = isList();
		if(foundInThis)
		{
			result = new ArrayList<BagObject>();
			result.add(object);
		}
		
		for (BagObject childObj : childObjects) 
		{
			ArrayList <BagObject> foundInChild = childObj.controller.getLists();
			
			if(foundInChild != null && foundInChild.size() > 0)
			{
				if(result == null)
					result = new ArrayList<BagObject>();
				result.addAll(foundInChild);
			}
		}
		
		return result;
	}
	
	public boolean isInList(BagObject otherObj) {
		// True when this object's ID appears among the objects held by otherObj's list.
		ArrayList<BagObject> objs = DynamicListManager.getInstance().getListObjects(otherObj);		
		for (BagObject obj : objs) {
			if (obj.ID == object.ID)
				return true;
		}
		
		return false;
	}	
	
	public boolean setInList(boolean bAdd, BagObject otherObj, boolean bSaveList) {
		if (bAdd) {
			return DynamicListManager.getInstance().addObjectToList(object, otherObj, bSaveList);
		} else {
			return DynamicListManager.getInstance().removeObjectFromList(object, otherObj, bSaveList);
		}
	}
	
	public Drawable getDynamicListButtonDrawable(BagObject otherObject, boolean bBig) {
		String imageName;
		ArrayList<String> arr = getAssets();
		
		// Asset entries 0 and 1 are the big images and 2 and 3 the small ones; the odd index is
		// used when the object is already in the list.
		if (otherObject.controller.isInList(object))
			imageName = arr.get(bBig ? 1 : 3);
		else
			imageName = arr.get(bBig ? 0 : 2);

		Drawable result = null;
		if (imageName != null && imageName.length() > 0) 
			result = PlayingManager.getInstance().getCurrentCircuitDrawable(imageName);

		return result;
	}
	
	/**
	 * Returns [hours, minutes, seconds, hundredths]. Example: 3723456 ms gives 456/10 = 45
	 * hundredths and 3723 s, which is 62 min and 3 s, which is 1 h and 2 min, so the result is
	 * [1,2,3,45].
	 */
	public ArrayList<Long> getChronoComponents(long milliseconds) {
		ArrayList<Long> result = new ArrayList<Long>();

		long hundredth = milliseconds % 1000;
		hundredth = hundredth / 10;
		
		long seconds = (milliseconds - (milliseconds % 1000)) / 1000;
		long minutes = (seconds - (seconds % 60)) / 60;
		long hours = (minutes - (minutes % 60)) / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		
		result.add(hours);
		result.add(minutes);
		result.add(seconds);
		result.add(hundredth);
		
		return result;
	}
	
	public long getChronoTime() {
		// read chrono time from object 

		String[] arr = state.split("\\|");
		// A running chrono adds the time since its start timestamp. Example: "5000|1|T" read 2000
		// ms after T gives 7000. A stopped or never-started state returns the stored total or 0.
		if (arr.length == 3) {
			long savedTime = Long.parseLong(arr[0]); 
			
			if (arr[1].equals("1")) {
				long startTime = Long.parseLong(arr[2]);			
				long delta = System.currentTimeMillis() - startTime;
				savedTime += delta;
			}
			
			return savedTime;
		} 

		return 0;		
	}
	
	public void startChrono() {
		if (!isChronoStarted())
			state = "" + getChronoTime() + "|1|" + System.currentTimeMillis();
	}
	
	public void stopChrono() {
		// Stopping stores the total including the running time and records now as the time of this
		// action.
		if (isChronoStarted())
			state = "" + getChronoTime() + "|0|" + System.currentTimeMillis();
	}
	
	public boolean isChronoStarted() {
		if (state != null) {
			String[] arr = state.split("\\|");
			if (arr.length == 3) 
				return arr[1].equals("1");
		} 
		
		return false; 
	}
	
	public void chronoToggle() {
		if (isChronoStarted())
			stopChrono();
		else
			startChrono();
	}
	
	/**
	 * The timestamp of the last start or stop, used to decide which running chrono was touched
	 * most recently.
	 */
	public long latestActionTime() {
		long result = 0;
		
		String[] arr = state.split("\\|");
		if (arr.length == 3) 
			result = Long.parseLong(arr[2]);
		
		return result;
	}
	
	public boolean actionnedLaterThan(BagObject otherObj) {
		return latestActionTime() > otherObj.controller.latestActionTime();
	}
	
	/**
	 * Pre-order walk threading the best candidate through each child. A running type 17 chrono
	 * replaces the candidate only when its last action is strictly later, so ties keep the
	 * earlier-found one.
	 */
	public BagObject getLatestActiveChrono(BagObject previousChrono) {
		BagObject chronoFound = previousChrono;
		
		if (object.type == 17 && isChronoStarted()) {
			if (chronoFound == null)
				chronoFound = object;
			else if (actionnedLaterThan(previousChrono))
				chronoFound = object;
		}
		
		for (BagObject childObj : childObjects) 
			chronoFound = childObj.controller.getLatestActiveChrono(chronoFound);
			
		return chronoFound;
	}
	
 	/**
 	 * Returns a description of the first differing identity field, or null when ID, types,
 	 * referenceID, parentID and objectIds all match.
 	 */
 	public String compare(BagObject objOther) {
 		String result = null;
 		
 		if (object.ID != objOther.ID)
 			result = "Object, different ID (" + object.ID + "<>" + objOther.ID + ")";
 		else if (object.type != objOther.type)
 			result = "Object #" + objOther.ID + ", different type (" + object.type + "<>" + objOther.type + ")";
 		else if (object.type2 != objOther.type2)
 			result = "Object #" + objOther.ID + ", different type2 (" + object.type2 + "<>" + objOther.type2 + ")";
 		else if (object.referenceID != objOther.referenceID)
 	 		result = "Object #" + objOther.ID + ", different referenceID (" + object.referenceID + "<>" + objOther.referenceID + ")";
 		else if (object.parentID != objOther.parentID)
 			result = "Object #" + objOther.ID + ", different parentID (" + object.parentID + "<>" + objOther.parentID + ")";
 		else if (!object.objectIds.equalsIgnoreCase(objOther.objectIds))
 			result = "Object #" + objOther.ID + ", different objectIds (" + object.objectIds + "<>" + objOther.objectIds + ")";
 		
 		return result;
 	}
 
 	public void copyState(BagObject originalObj) {
 		boolean couldCopy = (compare(originalObj) == null);
 		// Progress is copied only from an object with the same identity. puzzlePieces then refers
 		// to the original's list rather than a copy.
 		if (couldCopy) {
			viewed = originalObj.controller.viewed;
			added = originalObj.controller.added; 
			state = originalObj.controller.state;
			
			puzzlePieces = originalObj.controller.puzzlePieces;
 		}
 		
 		CircuitRiddle riddle;
 		
 		// Reward links are kept only for riddles that exist in this circuit, and this part runs
 		// even when compare found a difference. An empty source list leaves the current unlocked
 		// list unchanged.
 		riddle = object.circuit.controller.getRiddleWithId(originalObj.controller.rewardedAtQuestionId);
 		if (riddle != null)
			rewardedAtQuestionId = originalObj.controller.rewardedAtQuestionId;
 		
 		if (originalObj.controller.rewardedAtUnlockedQuestions.length() > 0) {
 			String[] arr = originalObj.controller.rewardedAtUnlockedQuestions.split("\\|");
 			ArrayList<String> list = new ArrayList<String>();
 			
 			for (String strId : arr) {
				int riddleId = Integer.parseInt(strId);
 				riddle = object.circuit.controller.getRiddleWithId(riddleId);
 	 			if (riddle != null) {
 	 				list.add(strId);
 	 			}
 			}
 			
  			rewardedAtUnlockedQuestions = Strings.join(list, "|");
 		}
	}
	
	/**
	 * Appends the subtree in pre-order, this object first.
	 */
	public void addRecursiveIn(ArrayList <BagObject> list)
	{
		list.add(object);
		for (BagObject bo : childObjects) {
			bo.controller.addRecursiveIn(list);
		}		
	}
	
	public BagObject getAddedObjectFromInternalId(long internalID)
	{
		BagObject result = null;
		
		if(object.internalID == internalID)
			result = object;
		else
		{
			// Searches children from last to first, matching on internalID rather than ID.
			for (int i = childObjects.size() - 1; i >= 0; --i) 
			{
				BagObject childObj = childObjects.get(i);
				result = childObj.controller.getAddedObjectFromInternalId(internalID);
				
				if(result != null)
					break;
			}				
		}
			
		return result;
	}
	
	public void recursiveRemoveObjectFromChildren(BagObject objectToRemove)
	{
		// ArrayList.remove drops only the first occurrence at each level, and the loop then
		// repeats the removal in every child subtree.
		childObjects.remove(objectToRemove);
		for (BagObject bo : childObjects) {
			bo.controller.recursiveRemoveObjectFromChildren(objectToRemove);
		}		
	}
	
	public boolean isValidObject() {
		CircuitRiddle riddle;
		RiddleAnswer answer;
		
		// Riddle objects (type 24) and answer objects (type 15) are valid only if their referenced
		// riddle or answer exists in the circuit; every other type is valid.
		if (object.type == 24) {
			riddle = object.circuit.controller.getRiddleWithId(object.referenceID);
			if (riddle == null)
				return false;
		} else if (object.type == 15) {
			answer = object.circuit.controller.getAnswerWithId(object.referenceID);
			if (answer == null)
				return false;
		}
		
		return true;
	}
	
	public boolean isZoomable() {
		return getDataOptionsManager().isZoomable();
	}
	
	/**
	 * Rebuilds the object's view for the fullscreen flipper. Passing forceDisableFullScreen stops
	 * launchActivityOrGetViewToPush from redirecting to the flipper again.
	 */
	public class ObjectViewCreator implements GenericFlipperActivity.ViewCreator {
		@Override
		public View createView(Activity activity) {
			return launchActivityOrGetViewToPush(activity, true, true);
		}
	}
}
