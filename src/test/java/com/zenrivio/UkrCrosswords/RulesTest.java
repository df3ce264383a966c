/*
 * Loads crosswords through XmlLoader into CrossData and plays them with the same calls the game's
 * input uses, then checks grid shape, cursor moves, locking, wins, progress and saves. load sets
 * up win counting in the shared field before selecting the first word, and solve types a word's
 * answer through inputLetter. Most cases use cross_1, whose across word мама and down word місто
 * share the corner cell.
 */
package com.zenrivio.UkrCrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.View;

import com.zenrivio.UkrCrosswords.Data.CrossCell;
import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.Data.CrossWord;
import com.zenrivio.UkrCrosswords.View.MeasureUtils;
import com.zenrivio.UkrCrosswords.XmlData.XmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The game's rules: the crossword files, CrossData, CrossWord, CrossCell. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final String LETTERS = "абвгґдеєжзиіїйклмнопрстуфхцчшщьюя";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Counts onWin calls from the listener set in load; it is reset per file so each crossword
	 * must win exactly once.
	 */
	private int wins;

	private CrossData load(String name) {
		CrossData data = new CrossData();
		data.calculateElements(XmlLoader.load(name, context));
		data.setOnWinListener(new CrossData.OnWinListener() {
			@Override
			public void onWin() {
				wins++;
			}

			@Override
			public void onCurrentWordChanged(CrossWord word) {
			}
		});
		data.selectFirstWord();
		return data;
	}

	/**
	 * Types one letter per cell not yet locked, so cells already locked by a solved crossing word
	 * get no keystroke.
	 */
	private static void solve(CrossData data, CrossWord word) {
		data.selectWord(word);
		for (CrossCell cell : word.getCells()) {
			if (!cell.isTrue()) {
				data.inputLetter(cell.getValueLetter());
			}
		}
	}

	@Test
	public void everyListedCrosswordHasACluePerWordAndCanBeWon() throws Exception {
		List<String> files = new ArrayList<>();
		XmlResourceParser list = context.getResources().getXml(R.xml.list);
		// Collects the filename attribute of every row tag in the list resource, passing over all
		// other events.
		for (int event = list.getEventType(); event != XmlPullParser.END_DOCUMENT; event = list.next()) {
			if (event == XmlPullParser.START_TAG && list.getName().equals("row")) {
				files.add(list.getAttributeValue(null, "filename"));
			}
		}
		assertTrue(files.size() >= 2);
		for (String file : files) {
			wins = 0;
			CrossData data = load(file);
			// getCell takes the row first; neighbours past the edges reach assertRun, which treats
			// null as no letter.
			for (int y = 0; y < data.mHeight; y++) {
				for (int x = 0; x < data.mWidth; x++) {
					CrossCell cell = data.getCell(y, x);
					if (cell.isValid()) {
						assertTrue(file, LETTERS.indexOf(cell.getValueLetter()) >= 0);
						assertRun(file, cell.mHWord, data.getCell(y, x - 1), data.getCell(y, x + 1));
						assertRun(file, cell.mVWord, data.getCell(y - 1, x), data.getCell(y + 1, x));
					}
				}
			}
			List<CrossWord> words = new ArrayList<>(data.mHWords);
			words.addAll(data.mVWords);
			// wins must stay 0 before each word is solved, so the win fires only after the last
			// word is filled, and exactly once.
			for (CrossWord word : words) {
				assertEquals(file, 0, wins);
				solve(data, word);
			}
			assertEquals(file, 1, wins);
		}
	}

	/** A cell with a letter beside it along a line belongs to a word with a clue on that line. */
	private static void assertRun(String file, CrossWord word, CrossCell before, CrossCell after) {
		// The check also runs the other way: a cell with no letter on either side along this line
		// must have no word here.
		boolean run = (before != null && before.isValid()) || (after != null && after.isValid());
		assertEquals(file, run, word != null);
		if (run) {
			assertNotNull(file, word.getAsk().mAsk);
			assertNotNull(file, word.getCell(0).mNum);
		}
	}

	@Test
	public void aMissingCrosswordFileLoadsAsNull() {
		assertNull(XmlLoader.load("no_such_crossword", context));
	}

	@Test
	public void tapsOnlySwitchToAWordTheCellHas() {
		CrossData data = load("cross_1");
		CrossWord mama = data.mHWords.get(0), misto = data.mVWords.get(0);

		// tap takes x then y, the reverse of getCell, so this is row 1, column 0.
		data.tap(0, 1); // і: only in the down word
		assertSame(misto, data.getCurrentWord());
		data.tap(0, 1); // current again, no across word to switch to
		assertSame(misto, data.getCurrentWord());
		data.tap(-1, 0);
		data.tap(5, 0);
		data.tap(0, 5);
		assertSame(misto, data.getCurrentWord());
		// Row 0, column 2 lies only in мама; it becomes the current cell and the і at row 1 loses
		// its selection.
		data.tap(2, 0); // a cell of another word picks it, the tapped cell current
		assertSame(mama, data.getCurrentWord());
		assertTrue(data.getCell(0, 2).isCurrent() && !data.getCell(1, 0).isSelected());
	}

	@Test
	public void typingStartsAtTheFirstBlankAndStaysOnTheLastCell() {
		CrossData data = load("cross_1");
		solve(data, data.mVWords.get(0)); // місто locks the м of мама
		assertTrue(data.getCell(0, 0).isTrue());

		// With the м locked, the cursor starts on the first blank cell, column 1.
		data.selectWord(data.mHWords.get(0));
		assertTrue(data.getCell(0, 1).isCurrent());
		data.inputLetter('о');
		data.inputLetter('м');
		data.inputLetter('а');
		data.inputLetter('я'); // stays on the last cell, typed over
		assertTrue(data.getCell(0, 3).isCurrent());
		assertEquals("омя", "" + data.getCell(0, 1).getViewLetter() + data.getCell(0, 2).getViewLetter()
				+ data.getCell(0, 3).getViewLetter());
		// Against мама, о is marked wrong and м right, yet м is not locked until the whole word is
		// correct.
		assertTrue(data.getCell(0, 1).isError() && !data.getCell(0, 2).isError());
		assertFalse(data.getCurrentWord().isDone() || data.getCell(0, 2).isTrue());
		assertFalse(data.getCell(2, 1).isError()); // blank
		data.deleteLetter(); // erases and steps back
		assertEquals(' ', data.getCell(0, 3).getViewLetter());
		assertTrue(data.getCell(0, 2).isCurrent() && data.getCell(0, 2).getViewLetter() == 'м');
	}

	@Test
	public void progressAndSavesCountFilledCellsAndRestoreLockedWords() {
		CrossData data = load("cross_1");
		solve(data, data.mHWords.get(0));
		data.selectWord(data.mVWords.get(1));
		data.inputLetter('х');
		// 35.7 percent is reported as 36, so progress is rounded, not truncated.
		assertEquals(36, data.getProgress()); // 5 of 14 letter cells

		String save = data.toValueString();
		assertEquals(25, save.length());
		// Saved progress divides by all 25 positions, not the 14 letter cells, so the same state
		// reads 20 here against 36 above.
		assertEquals(20, CrossData.getSaveProgress(save)); // 5 of the 25 cells a save holds
		assertEquals(0, CrossData.getSaveProgress(" ".repeat(25)));
		assertEquals(100, CrossData.getSaveProgress("мама"));
		assertEquals(0, CrossData.getSaveProgress(null));

		CrossData restored = load("cross_1");
		restored.applySave(save);
		// The save comes back unchanged and relocks the finished мама, while row 2, column 4 stays
		// unlocked.
		assertEquals(save, restored.toValueString());
		assertTrue(restored.getCell(0, 3).isTrue() && !restored.getCell(2, 4).isTrue());
		restored.applySave("-----");
		assertEquals('м', restored.getCell(0, 0).getViewLetter());
	}

	@Test
	public void keyboardHasTheUkrainianLettersAndDelete() {
		TreeSet<Integer> codes = new TreeSet<>();
		for (Keyboard.Key key : new Keyboard(context, R.xml.ycuken).getKeys()) {
			// A TreeSet ignores order and repeats, so the layout must offer exactly these first
			// codes and nothing else.
			codes.add(key.codes[0]);
		}
		TreeSet<Integer> expected = new TreeSet<>();
		LETTERS.chars().forEach(expected::add);
		expected.add(Keyboard.KEYCODE_DELETE);
		assertEquals(expected, codes);
	}

	@Test
	public void measuringTakesThePreferredSizeWithinTheParentsSpec() {
		// UNSPECIFIED gives the preferred size, AT_MOST caps it at 300, and EXACTLY gives 300
		// whatever is preferred.
		assertEquals(500, MeasureUtils.getMeasurement(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.UNSPECIFIED), 500));
		assertEquals(300, MeasureUtils.getMeasurement(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), 500));
		assertEquals(200, MeasureUtils.getMeasurement(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), 200));
		assertEquals(300, MeasureUtils.getMeasurement(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 500));
	}
}
