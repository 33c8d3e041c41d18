/*
 * Checks where AdClickRouter sends each ad: content ads go to a dialog activity, and link ads go
 * by link type to the browser, an in-app web view or a detail page. An unknown link type falls
 * back to the detail page, and an unknown ad type only raises a toast with the title. Each target
 * activity is built from the captured intent to prove it shows the ad's data.
 */
package com.alnoVo.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnoVo.DialogView.BannerActivityDialogActivity;
import com.alnoVo.View.Base.NewBaseDetailActivity;
import com.alnoVo.View.WebviewActivity;
import com.proto.message.AdDetailProto.AdDetail;
import com.proto.message.AdItemProto.AdItem;
import com.proto.message.AdItemProto.AdType;
import com.proto.message.AdItemProto.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdClickRouterTest {

    /**
     * Returns the next activity intent the application recorded as started, or null when the click
     * started none.
     */
    private static Intent click(AdItem ad) {
        Application app = RuntimeEnvironment.getApplication();
        AdClickRouter.handleAdClick(app, ad);
        return shadowOf(app).getNextStartedActivity();
    }

    /** the view a page shows */
    private static View shown(Activity page) {
        // The first child of the content frame, which is the page's root view.
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachAdTypeAndLinkTypeLeadsToItsPage() {
        // One builder is reused, so every later ad still carries the title, the URL and any fields
        // set by earlier steps.
        AdItem.Builder ad = AdItem.newBuilder().setTitle("Sale").setUrl("http://example.test/sale");

        // A content ad opens BannerActivityDialogActivity, whose root view is a TextView showing
        // the activity content.
        Intent intent = click(ad.setAdType(AdType.AT_Content).setActivityContent("Double coins today").build());
        Activity page = Robolectric.buildActivity(BannerActivityDialogActivity.class, intent).setup().get();
        assertEquals("Double coins today", ((TextView) shown(page)).getText().toString());

        intent = click(ad.setAdType(AdType.AT_Link_103).setLinkType(LinkType.LT_Browser).build());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.test/sale", intent.getDataString());

        // The web view page takes the ad's title as its title and loads the ad's URL.
        intent = click(ad.setAdType(AdType.AT_Link_104).setLinkType(LinkType.LT_WebView).build());
        page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("Sale", page.getTitle().toString());
        assertEquals("http://example.test/sale", shadowOf((WebView) shown(page)).getLastLoadedUrl());

        // The detail page shows the detail's title and description, not the ad's own title.
        intent = click(ad.setAdType(AdType.AT_Link_105).setLinkType(LinkType.LT_Detail)
                .setAdDetail(AdDetail.newBuilder().setTitle("Coins").setDescription("All about coins")).build());
        page = Robolectric.buildActivity(NewBaseDetailActivity.class, intent).setup().get();
        assertEquals("Coins", page.getTitle().toString());
        assertEquals("All about coins", ((TextView) shown(page)).getText().toString());

        // a link type the app doesn't know leads to the detail too, an ad type it doesn't know to the toast
        intent = click(ad.setAdType(AdType.AT_Link_103).setLinkTypeValue(9).build());
        assertEquals(NewBaseDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Ad type value 106 starts no activity, so the returned intent is ignored and only the
        // toast with the ad's title is checked.
        click(ad.setAdTypeValue(106).build());
        assertEquals("Sale", ShadowToast.getTextOfLatestToast());
    }
}
