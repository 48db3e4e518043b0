/*
 * Exercises the game logic on circuit 1, which is installed and loaded before each test and also
 * set as the playing circuit. Objects are looked up by ID through get(), and furet3() builds an
 * in-memory circuit with roles 4 and 7 where the player holds role 7. The tests cover option
 * parsing and availability filters, bag search with any or all keywords, dynamic lists that
 * persist across a reload, and reward conditions. They also cover copying progress on a circuit
 * update, help and tutorial look-ups, drawables and assets, chronos, and export text. The static
 * all-keywords search flag is reset after each test.
 */
package com.oblavan.base.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblavan.TestSupport;
import com.oblavan.base.AppManager;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameLogicTest {
	Circuit circuit;

	@Before
	public void load() throws Exception {
		TestSupport.installCircuit(1);
		circuit = Settings.getInstance().loadCircuit(1);
		// The circuit is also set as the playing circuit, so code that reads the playing manager
		// sees the same object the test changes.
		PlayingManager.getInstance().circuit = circuit;
	}

	@After
	public void anyKeyword() {
		// One test sets this static flag to true, so it is set back to false here before the next
		// test runs.
		AppManager.BAG_SEARCH_RETURNS_OBJECTS_CONTAINING_ALL_KEYWORDS = false;
	}

	BagObject get(int id) {
		// The look-up runs on the loaded circuit, so objects created later with new BagObject are
		// not found through it.
		return circuit.controller.getObjectWithId(id);
	}

	static Circuit furet3(String objects) throws Exception {
		// The objects argument is pasted into the JSON text as it is, so it must be a valid JSON
		// array.
		return new Circuit(new JSONObject("{furet3: 1, f3Roles: [{ID: 4}, {ID: 7}], f3Player: {roleID: 7}, objects: " + objects + "}"));
	}

	@Test
	public void optionsByProfileRoleFullscreenAndPlatform() throws Exception {
		Settings.getInstance().applicationContext.getSharedPreferences("lifework", 0).edit().putString("profileIds", "2|5").commit();
		// Stored profiles are 2 and 5. In "(1 OR 2) AND (5)" the first group matches on 2 and the
		// second on 5, so this passes. Requiring 6 fails, and so does requiring both 5 and 6.
		assertTrue(new DataOptionsManager("LW_PROFILE_IDS=(1 OR 2) AND (5)").isAvailableForCurrentPlayer(circuit));
		assertFalse(new DataOptionsManager("LW_PROFILE_IDS=(1 OR 2) AND (6)").isAvailableForCurrentPlayer(circuit));
		assertFalse(new DataOptionsManager("LW_PROFILE_IDS=5 AND (6)").isAvailableForCurrentPlayer(circuit));

		Circuit roles = furet3("[]");
		// The player's role is 7, so "3| 7" passes even with a space after the separator. In the
		// next line, role 4 alone fails even with another option line before it.
		assertTrue(new DataOptionsManager("F3ROLE_IDS=3| 7").isAvailableForCurrentPlayer(roles));
		assertFalse(new DataOptionsManager("TITLE=x\nF3ROLE_IDS=4").isAvailableForCurrentPlayer(roles));
		assertTrue(new DataOptionsManager("F3ROLE_IDS=4").isAvailableForCurrentPlayer(circuit));

		// FULLSCREEN appears twice: isFullscreen reads 1, and getOptionsVariable returns both
		// values, [1, 0]. ZOOMABLE=yes still gives false.
		DataOptionsManager options = new DataOptionsManager("FULLSCREEN=1\nZOOMABLE=yes\nCANT_SHOW_PAGE_MAP=0\nFULLSCREEN=0");
		assertTrue(options.isFullscreen());
		assertFalse(options.isZoomable());
		circuit.cantShowPageMap = 1;
		// The option's 0 wins over the circuit's cantShowPageMap of 1. With no options, the
		// circuit value of 1 applies.
		assertFalse(options.cantShowPageMap(circuit));
		assertTrue(new DataOptionsManager("").cantShowPageMap(circuit));
		assertEquals("[1, 0]", options.getOptionsVariable("FULLSCREEN").toString());

		// A pipe-separated platform list passes when it contains ANDROID, WEB alone fails, and a
		// null filter passes.
		assertTrue(get(4).controller.platformFilterIsOK("PLATFORM=IOS|ANDROID"));
		assertFalse(get(4).controller.platformFilterIsOK("PLATFORM=WEB"));
		assertTrue(get(4).controller.platformFilterIsOK(null));
	}

	@Test
	public void bagSearchFindsAnyOrAllKeywordsWithoutAccents() {
		ArrayList<BagObject> roots = circuit.controller.bagObjects;
		// The search term "eglise" has no accents, and only object 4 matches. The ids helper joins
		// the matched IDs with spaces.
		assertEquals("4", TestSupport.ids(BagObjectController.searchInObjects(circuit, new String[] { "eglise" }, roots, false)));
		assertEquals("2 4 6", TestSupport.ids(BagObjectController.searchInObjects(circuit, new String[] { "door", "welcome" }, roots, false)));
		AppManager.BAG_SEARCH_RETURNS_OBJECTS_CONTAINING_ALL_KEYWORDS = true;
		// In all-keywords mode, no object holds both "door" and "welcome", so the result is null
		// rather than an empty list.
		assertNull(BagObjectController.searchInObjects(circuit, new String[] { "door", "welcome" }, roots, false));
		assertEquals("4", TestSupport.ids(BagObjectController.searchInObjects(circuit, new String[] { "hello", "welcome" }, roots, false)));

		// Through a dynamic list: its members are searched only when asked
		ArrayList<BagObject> list = new ArrayList<BagObject>();
		list.add(get(8));
		get(13).controller.setInList(true, get(8), false);
		assertNull(get(8).controller.searchInObjects(new String[] { "gold" }, false));
		// Object 8 on its own does not search its list members, but the static search with true as
		// the last argument reaches 13 through the list.
		assertEquals("13", TestSupport.ids(BagObjectController.searchInObjects(circuit, new String[] { "gold" }, list, true)));
	}

	@Test
	public void dynamicListsKeepWhatThePlayerSaved() throws Exception {
		BagObject list = get(8);
		// Adding returns true the first time and false for a duplicate. The third argument decides
		// whether the entry survives a reload, as the next block shows.
		assertTrue(get(2).controller.setInList(true, list, true));
		assertFalse(get(2).controller.setInList(true, list, true));
		assertTrue(get(3).controller.setInList(true, list, false));
		// Object 4 already belongs to list 8 from the circuit data, so it comes before the 2 and 3
		// added here.
		assertEquals("4 2 3", TestSupport.ids(DynamicListManager.getInstance().getListObjects(list)));

		// Reloading the circuit from storage drops object 3, which was added with false, and keeps
		// object 2, which was added with true.
		circuit = Settings.getInstance().loadCircuit(1);
		PlayingManager.getInstance().circuit = circuit;
		list = get(8);
		assertTrue(get(2).controller.isInList(list));
		assertFalse(get(3).controller.isInList(list));
		// The button drawable is 16 wide for an object in the list and 12 for one outside it.
		assertEquals(16, get(2).controller.getDynamicListButtonDrawable(list, true).getIntrinsicWidth());
		assertEquals(12, get(3).controller.getDynamicListButtonDrawable(list, true).getIntrinsicWidth());
		assertTrue(get(2).controller.setInList(false, list, true));
		assertFalse(get(2).controller.setInList(false, list, true));
		// Object 4 is not a list, so it yields no list members.
		assertEquals(0, DynamicListManager.getInstance().getListObjects(get(4)).size());

		// A root of type 12 holding every top-level object is used to search the whole circuit.
		// Only 8 is a dynamic list, and changing object 1 to type 28 makes getLists return it as
		// well.
		BagObject root = new BagObject(new JSONObject("{ID: 50, type: 12}"), circuit);
		root.controller.childObjects.addAll(circuit.controller.bagObjects);
		assertEquals("8", TestSupport.ids(root.controller.getDynamicLists()));
		get(1).type = 28;
		assertEquals("1 8", TestSupport.ids(root.controller.getLists()));
	}

	@Test
	public void rewardConditionsOnOwnedObjectsGoldAndRole() throws Exception {
		// Owning 2, not owning 99 (the minus sign), and having gold of at least 10 all hold. The
		// checks below fail on owning 2, on owning 99, and on gold bounds of 11 or 9, which
		// together pin the player's gold at exactly 10.
		assertTrue(new BagObject(new JSONObject("{mustOwnObjectIds: '2|-99', goldMin: 10}"), circuit).controller.someRewardConditions());
		assertFalse(new BagObject(new JSONObject("{mustOwnObjectIds: '-2'}"), circuit).controller.someRewardConditions());
		assertFalse(new BagObject(new JSONObject("{mustOwnObjectIds: '99'}"), circuit).controller.someRewardConditions());
		assertFalse(new BagObject(new JSONObject("{goldMin: 11}"), circuit).controller.someRewardConditions());
		assertFalse(new BagObject(new JSONObject("{goldMax: 9}"), circuit).controller.someRewardConditions());

		Circuit roles = furet3("[{ID: 1, mustBeF3RoleId: 7}, {ID: 2, mustBeF3RoleId: 4}]");
		// Object 1 requires role 7, which the player holds. Object 2 requires role 4, which the
		// player does not.
		assertTrue(roles.controller.getObjectWithId(1).controller.someRewardConditions());
		assertFalse(roles.controller.getObjectWithId(2).controller.someRewardConditions());
	}

	@Test
	public void circuitUpdateKeepsTheProgressOfUnchangedObjects() throws Exception {
		// A second load of the same circuit acts as the updated copy whose objects take over the
		// old progress.
		Circuit update = Settings.getInstance().loadCircuit(1);
		BagObjectController old = get(4).controller;
		old.viewed = 1;
		old.state = "5|0|100";
		old.rewardedAtQuestionId = 1;
		old.rewardedAtUnlockedQuestions = "1|9";

		BagObject page = update.controller.getObjectWithId(4);
		// A null result from compare means the two objects match, so copyState carries viewed,
		// state and the reward fields over.
		assertNull(page.controller.compare(get(4)));
		page.controller.copyState(get(4));
		assertTrue(page.controller.isViewed());
		assertEquals("5|0|100", page.controller.state);
		assertEquals(1, page.controller.rewardedAtQuestionId);
		// Of the unlocked questions "1|9", only 1 survives the copy.
		assertEquals("1", page.controller.rewardedAtUnlockedQuestions);

		BagObject changed = update.controller.getObjectWithId(5);
		changed.type = 3;
		get(5).controller.viewed = 1;
		// The type differs (3 against 17), so compare returns this message and copyState does not
		// carry viewed across.
		assertEquals("Object #5, different type (3<>17)", changed.controller.compare(get(5)));
		changed.controller.copyState(get(5));
		assertFalse(changed.controller.isViewed());
	}

	@Test
	public void helpAndTutorialLookUps() {
		// Object 9 is its own first tutorial object, while object 1 has none.
		assertEquals(9, get(9).controller.getFirstTutorialObject().ID);
		assertNull(get(1).controller.getFirstTutorialObject());
		// The help object for answer 1 is 17, answer 2 has none, and 17 points back to tutorial 6.
		assertEquals(17, get(9).controller.getAnswerHelpObject(1).ID);
		assertNull(get(9).controller.getAnswerHelpObject(2));
		assertEquals(6, get(17).controller.getAnswerHelpTutoObject().ID);
		assertEquals(17, get(9).controller.getFirstHelpAnswerObjectForThisTutorial(get(6)).ID);
		assertNull(get(9).controller.getFirstHelpAnswerObjectForThisTutorial(get(5)));
	}

	@Test
	public void objectDetailsUsedByTheScreens() throws Exception {
		assertEquals(16, get(2).controller.getIconDrawable().getIntrinsicWidth());
		// Object 1 has no icon of its own, so its icon comes from the jdp_icon_fg resource.
		assertEquals(com.oblavan.furetutils.R.drawable.jdp_icon_fg, org.robolectric.Shadows.shadowOf(get(1).controller.getIconDrawable()).getCreatedFromResId());
		assertEquals(16, get(2).controller.getObjectBackground().getIntrinsicWidth());
		assertEquals(20, get(1).controller.getObjectBackground().getIntrinsicWidth());
		// Assets are not de-duplicated, so list 8 reports each file twice.
		assertEquals("[blue.png, red.png, blue.png, red.png]", get(8).controller.getAssets().toString());
		assertEquals("[red.png, blue.png]", get(1).controller.childAssets().toString());
		// The text between the fadingslide markers is split on # into titles, and
		// dont_show_reality turns the reality view off.
		BagObject slides = new BagObject(new JSONObject("{html: 'fadingslideSTART#a#b#fadingslideEND dont_show_reality'}"), circuit);
		assertEquals("[a, b]", slides.controller.getFadingSlideTitles().toString());
		assertFalse(slides.controller.getFadingSlideShowReality());
		assertNull(get(4).controller.getFadingSlideTitles());

		assertTrue(get(2).controller.isImageOnly());
		assertFalse(get(4).controller.isImageOnly());
		assertTrue(get(1).controller.isShowChildrenCount());
		assertFalse(get(16).controller.isShowChildrenCount());
		assertTrue(get(14).controller.canShowMapPointer());
		assertFalse(get(15).controller.canShowMapPointer());
		assertFalse(get(15).controller.canShowMapDistance());
		assertFalse(get(4).controller.isMapAnnotated());
		assertTrue(get(6).controller.isValidObject());
		// An object of type 24 that refers to object 9 is reported invalid.
		assertFalse(new BagObject(new JSONObject("{type: 24, referenceID: 9}"), circuit).controller.isValidObject());
		assertEquals(15, get(16).controller.getAddedObjectFromInternalId(15).ID);

		get(5).controller.state = "0|1|100";
		BagObject later = new BagObject(new JSONObject("{ID: 60, type: 17}"), circuit);
		later.controller.state = "0|1|200";
		get(16).controller.childObjects.add(later);
		BagObject root = new BagObject(new JSONObject("{ID: 50, type: 12}"), circuit);
		root.controller.childObjects.addAll(circuit.controller.bagObjects);
		assertEquals(60, root.controller.getLatestActiveChrono(null).ID);
		later.controller.stopChrono();
		assertEquals(5, root.controller.getLatestActiveChrono(null).ID);

		// Adding a child shows its ancestors unviewed again
		get(16).controller.setBagObjectsViewed();
		get(14).controller.addChildObject(new BagObject(new JSONObject("{ID: 61, parentID: 14}"), circuit));
		// After 16 is marked viewed, adding a child under 14 makes 16 unviewed again while 15
		// stays viewed.
		assertFalse(get(16).controller.isViewed());
		assertTrue(get(15).controller.isViewed());
	}

	@Test
	public void exportTextAndShareTitle() throws Exception {
		// Without export markers, the share title is the same as the export text.
		assertEquals("See the old town", get(4).controller.getExportText());
		assertEquals("See the old town", get(4).controller.getExportShareTitle());
		// The exportsharetitle markers take precedence for the share title, and object 5 has none,
		// so its title is empty.
		BagObject titled = new BagObject(new JSONObject("{html: 'exportSTART#Text#exportEND exportsharetitleSTART#Title#exportsharetitleEND'}"), circuit);
		assertEquals("Title", titled.controller.getExportShareTitle());
		assertEquals("", get(5).controller.getExportShareTitle());
	}
}
