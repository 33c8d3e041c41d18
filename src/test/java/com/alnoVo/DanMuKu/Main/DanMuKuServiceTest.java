/*
 * Starts DanMuKuService under Robolectric with a game package and its serialized GameSoftData,
 * then drives the overlay through taps. Each step checks the overlay windows from TestSupport and
 * DanmuViewManager's tag stack. The bubble opens the panel inside the container, a tap on the
 * panel closes it and brings the bubble back, and destroy removes every window.
 */
package com.alnoVo.DanMuKu.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alnoVo.DanMuKu.View.PanelView;
import com.alnoVo.DanMuKu.View.home.HomeView;
import com.protocol.message.GameSoftProto;
import com.xmodgamespro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** The start: the README runs this test alone to show the overlay as the service puts it up. */
@RunWith(RobolectricTestRunner.class)
public class DanMuKuServiceTest {

    @Test
    public void startShowsTheBubbleWhoseTapOpensThePanel() throws Exception {
        TestSupport.server();
        Intent intent = new Intent().putExtra("GamePkgName", "com.example.game").putExtra("GameSoftDataV2",
                GameSoftProto.GameSoftData.newBuilder().setPackageName("com.example.game").build().toByteArray());
        // create, then startCommand with flags 0 and start id 1, delivers the intent as a real
        // service start would.
        ServiceController<DanMuKuService> service = Robolectric.buildService(DanMuKuService.class, intent).create().startCommand(0, 1);
        System.out.println("overlay started:" + TestSupport.overlayWindows());
        // The service must parse GameSoftDataV2 into its shared state.
        assertEquals("com.example.game", DanMuKuService.state.gameSoftData.getPackageName());
        View home = TestSupport.windows().get(0);
        assertTrue(home instanceof HomeView);
        // The bubble is the first window and the container the second.
        assertEquals(Arrays.asList(home, DanmuViewManager.containerLayout), TestSupport.windows());

        home.performClick();
        System.out.println("bubble tapped:  " + TestSupport.overlayWindows());
        // Tag 1001 pushed over 1000 marks the open panel, and the bubble window is removed,
        // leaving only the container.
        assertEquals(Arrays.asList(1000, 1001), DanmuViewManager.tagStack);
        View panel = DanmuViewManager.containerLayout.getChildAt(0);
        assertTrue(panel instanceof PanelView);
        assertTrue(panel.isShown());
        assertEquals(Arrays.asList(DanmuViewManager.containerLayout), TestSupport.windows());

        panel.performClick();
        System.out.println("blank tapped:   " + TestSupport.overlayWindows());
        // Closing pops 1001; the bubble comes back as the second window and the container is
        // emptied.
        assertEquals(Arrays.asList(1000), DanmuViewManager.tagStack);
        assertTrue(TestSupport.windows().get(1) instanceof HomeView);
        assertEquals(0, DanmuViewManager.containerLayout.getChildCount());

        service.destroy();
        // Destroying the service must remove every window it added.
        assertTrue(TestSupport.windows().isEmpty());
    }
}
