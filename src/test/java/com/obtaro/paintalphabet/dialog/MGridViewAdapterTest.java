/*
 * Checks that MGridViewAdapter pages over 26 items, stops at both ends and notifies observers only
 * on a real page change.
 */
package com.obtaro.paintalphabet.dialog;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MGridViewAdapterTest {

	@Test
	public void pagesStopAtTheEndsAndNotifyOnlyWhenTheyChange() {
		MGridViewAdapter adapter = new MGridViewAdapter(RuntimeEnvironment.getApplication(), 26);
		final int[] changes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.pre();
		assertEquals(0, adapter.getItemPos(0));
		for (int i = 0; i < 3; i++) {
			adapter.next();
		}
		assertEquals(20, adapter.getItemPos(0));
		assertEquals(25, adapter.getItemPos(5));
		assertEquals(-1, adapter.getItemPos(6));
		adapter.pre();
		assertEquals(10, adapter.getItemPos(0));
		// pre at the first page changes nothing. The moves 0→10 and 10→20 notify, the third next
		// stays at 20, and pre 20→10 notifies: three changes in all.
		assertEquals(3, changes[0]);
	}
}
