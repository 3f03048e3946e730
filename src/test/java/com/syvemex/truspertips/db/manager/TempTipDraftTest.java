/*
 * Checks that TempTipDBManager keeps a single tip draft and that deleting by a snapshot removes
 * only the row that snapshot was read from. A draft is saved and read back as a TempTipModel, then
 * a second save replaces it. Deleting the old snapshot must leave the newer draft, and deleting
 * the current one must leave nothing.
 */
package com.syvemex.truspertips.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.addtip.TempTipModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tip draft: the add-tip screen stores its MessageData through TempTipDBManager, the
 * draft popup reads it back, and "Start a new Tip" or a publish deletes it; all through DBHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class TempTipDraftTest {

    private static MessageData tip(String title) {
        MessageData data = new MessageData();
        data.setTitle(title);
        return data;
    }

    @Test
    public void newDraftReplacesOldAndPublishDeletesOnlyItsSnapshot() throws Exception {
        TempTipDBManager manager = TempTipDBManager.getManager();
        // The delete with no arguments clears any draft an earlier test left, so the first read
        // below sees only this test's save.
        manager.deleteTempTip();

        manager.saveTempTip(tip("first"));
        // TipsService.publishTip reads the draft before the upload ...
        TempTipModel snapshot = manager.getTempTip();
        assertNotNull(snapshot);
        Thread.sleep(5);
        // ... the user saves a newer draft meanwhile, which replaces the stored one ...
        manager.saveTempTip(tip("second"));
        // The draft's MessageData is read back with its title, which shows the second save
        // replaced the first.
        assertEquals("second", manager.getTempTipMessageDataFromDraft().getTitle());
        // ... and the publish deletes only the snapshot it read.
        manager.deleteTempTip(snapshot);
        assertNotNull("the newer draft was deleted with the old snapshot", manager.getTempTip());
        assertEquals("second", manager.getTempTipMessageDataFromDraft().getTitle());

        // Deleting with a snapshot read just now removes the stored draft, after which getTempTip
        // returns null.
        manager.deleteTempTip(manager.getTempTip());
        assertNull(manager.getTempTip());
    }
}
