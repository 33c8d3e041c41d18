/*
 * Checks that ads fetched from the local server are stored, that native ads are handed out in
 * turn, and that an expired ad is gone after the next load. The manager is a singleton that loads
 * asynchronously, so the test waits for a preference the reply writes before reading anything.
 */
package com.alnoVo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alnoVo.View.xxApplication;
import com.garrofen.utils.prefs.PrefsUtils;
import com.proto.message.AdMessage;
import com.xmodgamespro.TestSupport;

import localserver.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Casts each element of the raw list to AdMessage.Ad and keeps list order, so ads can be
     * compared by id.
     */
    private static List<String> ids(List ads) {
        List<String> ids = new ArrayList<>();
        for (Object ad : ads) {
            ids.add(((AdMessage.Ad) ad).getId());
        }
        return ids;
    }

    @Test
    public void serverAdsAreStoredHandedOutInTurnAndDroppedWhenExpired() throws Exception {
        TestSupport.server();
        AdService.clear();
        AdService.addAd("a", "Ad A", false, 3600);
        // Ad b lives 3 seconds and c has the true flag, so only a and b are native ads.
        AdService.addAd("b", "Ad B", false, 3);
        AdService.addAd("c", "Banner C", true, 3600);
        AdManager ads = AdManager.getInstance(xxApplication.appContext);
        ads.loadAdData();
        // the last thing the reply writes
        TestSupport.waitFor(() -> PrefsUtils.getInt("banner_ad_list_position", -1) == 0);
        // The ids are sorted because the stored order is not what is under test.
        assertEquals(List.of("a", "b"), ids(ads.getNativeAds()).stream().sorted().toList());

        // Taking one ad at a time alternates between the two: the second take differs from the
        // first and the third returns to it.
        String first = ids(ads.takeNativeAds(1)).get(0);
        assertNotEquals(first, ids(ads.takeNativeAds(1)).get(0));
        assertEquals(first, ids(ads.takeNativeAds(1)).get(0));

        // Sleeping past b's 3 seconds means the next load keeps only a, so asking for two still
        // yields one.
        Thread.sleep(3100);
        ads.loadAdData();
        assertEquals(List.of("a"), ids(ads.takeNativeAds(2)));
        assertEquals(List.of("a"), ids(ads.getNativeAds()));
    }
}
