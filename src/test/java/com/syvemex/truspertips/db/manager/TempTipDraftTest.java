package com.syvemex.truspertips.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.addtip.AddTipService;
import com.syvemex.truspertips.model.addtip.MediaIdentifierModel;
import com.syvemex.truspertips.model.addtip.MessageModel;
import com.syvemex.truspertips.model.addtip.TempTipModel;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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
        manager.deleteTempTip();

        manager.saveTempTip(tip("first"));
        // TipsService.publishTip reads the draft before the upload ...
        TempTipModel snapshot = manager.getTempTip();
        assertNotNull(snapshot);
        Thread.sleep(5);
        // ... the user saves a newer draft meanwhile, which replaces the stored one ...
        manager.saveTempTip(tip("second"));
        assertEquals("second", manager.getTempTipMessageDataFromDraft().getTitle());
        // ... and the publish deletes only the snapshot it read.
        manager.deleteTempTip(snapshot);
        assertNotNull("the newer draft was deleted with the old snapshot", manager.getTempTip());
        assertEquals("second", manager.getTempTipMessageDataFromDraft().getTitle());

        manager.deleteTempTip(manager.getTempTip());
        assertNull(manager.getTempTip());
    }

    @Test
    public void aDraftPageKeepsItsSongLinksAndNestedMedia() throws Exception {
        // A music page of the older add-tip screens: its song, a store link and the song's cover
        MediaIdentifierModel page = new MediaIdentifierModel(new JSONObject("{\"localid\":7,"
                + "\"assetSongModel\":{\"s1\":\"Rain\"},\"externalLinkList\":[{\"externalUrl\":\"https://shop.example/rain\"}],"
                + "\"mediaIdentifierModelList\":[{\"localid\":8,\"mainURL\":\"cover.jpg\"}]}"));
        MessageModel tip = new MessageModel();
        tip.setMediaIdentifierModelList(Collections.singletonList(page));
        new AddTipService().createTempTip(tip);

        // ... and read back from the stored draft
        MediaIdentifierModel saved = new MessageModel(new JSONObject(TempTipDBManager.getManager().getTempTip().getJson()))
                .getMediaIdentifierModelList().get(0);
        JSONObject savedJson = saved.potting();
        assertEquals("Rain", savedJson.has("assetSongModel") ? savedJson.getJSONObject("assetSongModel").getString("s1") : null);
        assertNotNull("the store link was lost", savedJson.optJSONArray("externalLinkList"));
        assertNotNull("the nested media was lost", saved.getMediaIdentifierModelList());
        TempTipDBManager.getManager().deleteTempTip();
    }
}
