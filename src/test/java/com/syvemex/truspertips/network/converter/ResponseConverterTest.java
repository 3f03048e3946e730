package com.syvemex.truspertips.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.GiftCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseConverterTest {

    private AutoHttpResponseConverter teashop(Class clazz, boolean list) {
        AutoHttpResponseConverter converter = new AutoHttpResponseConverter().setClazz(clazz).setList(list);
        converter.setTyp("teashop");
        return converter;
    }

    @Test
    public void teashopEnvelopeDataBecomesBean() throws Exception {
        MarketPlaceHttpResponseResult result = teashop(GiftCard.class, false)
                .convert("{\"error\":\"\",\"errorCode\":0,\"moreInfo\":\"\",\"data\":{\"amount\":25,\"createdAt\":1650000000}}");
        assertTrue(result.isSuccessRequest());
        GiftCard card = (GiftCard) result.getData();
        assertEquals(25, card.getAmount());
        assertEquals(1650000000L, card.getCreatedAt());
    }

    @Test
    public void teapotTipListIsReadFromMdlMd() throws Exception {
        TipListResponse converter = new TipListResponse();
        converter.setList(true);
        converter.setTyp("teapot");
        MarketPlaceHttpResponseResult result = converter
                .convert("{\"mdl\":{\"md\":[{\"i\":7,\"t\":\"Glow\"},{\"i\":9,\"t\":\"Calm\"}]}}");
        assertTrue(result.isSuccessRequest());
        List<MessageData> tips = (List<MessageData>) result.getData();
        assertEquals(2, tips.size());
        assertEquals(9L, tips.get(1).getMessageID());
        assertEquals("Glow", tips.get(0).getTitle());
    }
}
