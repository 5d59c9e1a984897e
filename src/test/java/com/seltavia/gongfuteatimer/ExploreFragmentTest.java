/*
 * Robolectric tests of MainActivity's Explore screen. They cover the category cards and each
 * category's tea list, the menu button that switches between the two, drawer and round-button
 * navigation, the back key's drawer-close and double-press exit, and the information dialog. Every
 * test starts from a fresh launch through MainActivityTest.launch. The card helper brings a
 * position on screen before the tests read its texts and backgrounds.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    /**
     * Text of one child view of a card, as displayed.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static View card(RecyclerView cards, int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out. So the list is
        // scrolled and the main looper idled first. A position past the adapter's count would
        // still give null, and itemView would then throw.
        cards.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoryCardsListTheirTeasAndTheButtonComesBack() {
        MainActivity activity = MainActivityTest.launch();
        RecyclerView cards = activity.findViewById(R.id.teaRecyclerView);
        Button button = activity.findViewById(R.id.mainMenuButton);
        // The order and backgrounds the six category cards must have, position by position.
        String[] categories = {"White", "Green", "Yellow", "Oolong", "Black", "PuErh"};
        int[] backgrounds = {R.drawable.white_tea, R.drawable.green_tea, R.drawable.yellow_tea,
                R.drawable.oolong_tea, R.drawable.black_tea, R.drawable.puerh_tea};
        for (int i = 0; i < 6; i++) {
            View card = card(cards, i);
            assertEquals(categories[i], text(card, R.id.stringName));
            // Compares the drawable resource the card's background was created from.
            assertEquals(backgrounds[i], shadowOf(card.getBackground()).getCreatedFromResId());
        }

        // Clicking White refills the same RecyclerView with White's ten teas and relabels the
        // button to White | Back.
        card(cards, 0).performClick();
        // Fetched again after the click, since the earlier card showed the category rather than
        // the first tea.
        View tea = card(cards, 0);
        assertEquals(10, cards.getAdapter().getItemCount());
        assertEquals("White | Back", button.getText().toString());
        assertEquals("White Hair Silver Needle", text(tea, R.id.bigName));
        assertEquals("白毫银针", text(tea, R.id.smallName));
        // One text joins both scales, here 90°C and 195°F.
        assertEquals("90°C / 195°F", text(tea, R.id.temperature));
        assertEquals("5 infusions", text(tea, R.id.infusions));
        assertEquals("4g/100g water", text(tea, R.id.amount));

        // In tea-list mode the button returns to the six categories and reads Categories again.
        button.performClick();
        assertEquals("Categories", button.getText().toString());
        assertEquals("White", text(card(cards, 0), R.id.stringName));
    }

    @Test
    public void darkTeasCarryTheirOwnChineseNames() {
        MainActivity activity = MainActivityTest.launch();
        RecyclerView cards = activity.findViewById(R.id.teaRecyclerView);
        // Position 4 is Black. Its teas at positions 1 and 3 show their own Chinese names rather
        // than a shared one.
        card(cards, 4).performClick();
        assertEquals("Black | Back", ((Button) activity.findViewById(R.id.mainMenuButton)).getText().toString());
        assertEquals("Lu'an Dark Tea", text(card(cards, 1), R.id.bigName));
        assertEquals("六安黑茶", text(card(cards, 1), R.id.smallName));
        assertEquals("Anhua Heaven Tips", text(card(cards, 3), R.id.bigName));
        assertEquals("安化天尖", text(card(cards, 3), R.id.smallName));
        // The last category is PuErh, which the adapter reaches through its fallback branch.
        activity.findViewById(R.id.mainMenuButton).performClick();
        // After going back to the categories, position 5 is PuErh, whose list holds five teas.
        card(cards, 5).performClick();
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("Raw Puerh", text(card(cards, 0), R.id.bigName));
    }

    @Test
    public void drawerItemsAndRoundButtonNavigate() {
        MainActivity activity = MainActivityTest.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_timer, 0);
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity just started.
        assertEquals(TimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.timerFAB).performClick();
        assertEquals(TimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RecyclerView before = activity.findViewById(R.id.teaRecyclerView);
        nav.getMenu().performIdentifierAction(R.id.nav_explore, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView after = activity.findViewById(R.id.teaRecyclerView);
        // Choosing Explore again puts a new RecyclerView on screen, showing the six categories.
        assertTrue(before != after);
        assertEquals(6, after.getAdapter().getItemCount());
        assertEquals("Explore", activity.getSupportActionBar().getTitle());

        // Back brings back the Explore screen shown before, whose teas are listed once each.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Looked up again because the list shown after the two back presses is not the one held in
        // after.
        RecyclerView popped = activity.findViewById(R.id.teaRecyclerView);
        card(popped, 0).performClick();
        // Ten teas, the same count as a first visit to White.
        assertEquals(10, popped.getAdapter().getItemCount());
    }

    @Test
    public void backClosesTheDrawerElseAsksTwiceWithinTwoSeconds() {
        MainActivity activity = MainActivityTest.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before the back press.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut in computeScroll, which each drawn frame calls; nothing draws here.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms, about one second, give the drawer time to settle shut.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The press that closes the drawer is used up by it, so no exit prompt appears.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        // The first press with the drawer closed only shows the prompt.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is longer than the two-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press right after a prompt finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuItemShowsTheInformationDialog() {
        MainActivity activity = MainActivityTest.launch();
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.information));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
