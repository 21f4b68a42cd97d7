/*
 * Lets the user reorder, add and remove calendar cards in a drag-sort list, and persists the
 * chosen set through CardHelper. onViewCreated loads the saved cards and the saved-state string
 * and wires the drag controller. onActivityCreated then builds the rows: the shown cards, one
 * divider row, and every remaining card from Card.getCards. Drops, add clicks and delete clicks
 * change the rows' order or selected flags, write the selected cards plus any TODAY card back via
 * CardHelper.saveCards, and rebuild the list. checkCardChanges compares the stored string with the
 * one captured at start and marks the activity result OK when they differ.
 */
package oms.mmc.app.almanac.ui.date.calendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardHelper;
import oms.mmc.app.almanac.ui.date.calendar.guide.CalendarGuideWindow;
import oms.mmc.app.almanac.ui.guide.GuideWindow;
import oms.mmc.app.almanac.ui.fragment.BaseListFragment;
import oms.mmc.app.almanac.util.AlmanacPrefs;
import oms.mmc.app.almanac.view.dragsort.DragSortController;
import oms.mmc.app.almanac.view.dragsort.DragSortListView;
import oms.mmc.util.Logger;

public class CardManagerFragment extends BaseListFragment<CardManagerFragment.CardItem> {
    /**
     * Cards from Card.getCards whose type is not in cards; cleared and refilled on every
     * buildItems call and shown below the divider.
     */
    private List<Card> hiddenCards;

    private DragSortListView dragListView = null;
    private DragSortController floatViewManager = null;
    /**
     * Read only in onViewCreated, so it must be set before the view is created to have any effect
     * on the list.
     */
    public boolean dragEnabled = true;

    /**
     * Cards currently shown above the divider, in display order; loaded in onViewCreated and
     * rewritten by refreshCards.
     */
    private List<Card> cards;
    /**
     * Saved-card string captured when the view is created, with null or empty stored as "", for
     * later comparison in checkCardChanges.
     */
    private String originalState;
    private boolean showGuide = false;


    /**
     * Called by DragSortListView when a dragged row is released; from and to are row positions in
     * getItems().
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            //1. not drop onto the first item or the divider
            if (to == 0 || getItemViewType2(to) == 1) {
                // Redraws the rows in their old order so the dragged row snaps back; position 0
                // stays fixed and the divider row (type 1) cannot be a target.
                invalidateAdapter();
                return;
            }

            //2. not drop into the unselected area
            if (!getItems().get(to).selected) {
                invalidateAdapter();
                return;
            }

            //3. drop normally
            if (from != to) {
                // Moves the row by remove-then-insert, e.g. from 1 to 3 on rows A,B,C,D gives
                // A,C,D,B; the new order is then pushed to the adapter and persisted.
                List<CardItem> items = getItems();
                CardItem item = items.get(from);
                items.remove(item);
                items.add(to, item);
                addItems(items);
                saveCards(getItems());
                log("after drag sort = " + items.toString());
            }
        }
    };

    private void log(String s) {
        Logger.error("[CityManager] " + s);
    }

    /**
     * Keeps only card rows that are selected or of type TODAY, in list order, so the divider (card
     * null) and hidden cards are never saved.
     */
    private void saveCards(List<CardItem> items) {
        List<Card> saveCards = new ArrayList<>();
        for (CardItem item : items) {
            if (item.card != null && (item.selected || item.card.type == Card.CType.TODAY)) {
                saveCards.add(item.card);
            }
        }

        CardHelper.saveCards(getActivity(), saveCards);
    }

    /**
     * Called after an add or delete click has flipped a row's selected flag: recomputes cards from
     * the rows, persists them and rebuilds all rows so the card moves across the divider. A newly
     * added card ends up last among the shown cards, because its row sat below the divider when
     * cards was rebuilt.
     */
    private void refreshCards() {
        cards.clear();
        List<CardItem> saveItems = new ArrayList<>();
        for (CardItem item : getItems()) {
            if (item.card != null && (item.selected || item.card.type == Card.CType.TODAY)) {
                cards.add(item.card);
                saveItems.add(item);
            }
        }

        saveCards(saveItems);
        addItems(buildItems());
    }

    /**
     * Produces rows in three parts: one row per card in cards, a single divider row of type 1 with
     * no card, then one row per hidden card. For example, with cards [TODAY, A] and Card.getCards
     * returning [TODAY, A, B], the rows are TODAY (unselected), A (selected), divider, B
     * (unselected).
     */
    private List<CardItem> buildItems() {
        List<CardItem> cardItems = new ArrayList<>();
        if (hiddenCards == null) {
            hiddenCards = new ArrayList<>();
        }
        hiddenCards.clear();

        for (Card card : cards) {
            CardItem item = new CardItem();
            // TODAY rows stay unselected, so they show neither add nor delete and cannot take a
            // drop.
            item.selected = card.type == Card.CType.TODAY ? false : true;
            item.card = card;
            item.type = 0;

            cardItems.add(item);
        }

        //empty item
        CardItem emptyItem = new CardItem();
        emptyItem.selected = false;
        emptyItem.type = 1;
        cardItems.add(emptyItem);

        //hiddenCards
        List<Card> allCards = Card.getCards(getActivity());

        // Removes at most one same-type entry from allCards per shown card; the break right after
        // remove ends the inner for-each before its iterator advances past the removal.
        for (Card card : cards) {
            for (Card allCard : allCards) {
                if (allCard != null) {
                    if (allCard.type == card.type) {
                        allCards.remove(allCard);
                        break;
                    }
                }
            }
        }

        // Null entries from Card.getCards are skipped here as well as in the matching loop above.
        for (Card allCard : allCards) {
            if (allCard != null) {
                hiddenCards.add(allCard);
            }
        }

        //fill hiddenCards
        for (Card card : hiddenCards) {
            CardItem item = new CardItem();
            item.selected = false;
            item.card = card;
            item.type = 0;

            cardItems.add(item);
        }

        return cardItems;
    }

    @Override
    public int getViewTypeCount2() {
        return 2;
    }

    @Override
    public int getItemViewType2(int position) {
        // 0 for card rows and 1 for the divider row; used by createView, bindView and the drop
        // checks.
        return getItems().get(position).type;
    }

    @Override
    public View createView(LayoutInflater inflater, int position, CardItem item) {
        if (getItemViewType2(position) == 0) {
            return (View) inflater.inflate(R.layout.alc_card_manager_item_editable, null);
        }
        return (View) inflater.inflate(R.layout.alc_card_manager_item_divider, null);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alc_layout_dragsort_listview, null);
        dragListView = (DragSortListView) rootView.findViewById(R.id.alc_base_listview);
        return rootView;
    }

    /**
     * Sorting starts only from the row's drag-handle image, and removal by dragging is switched
     * off; both ids must exist in the editable row layout.
     */
    public DragSortController createFloatViewManager(DragSortListView listView) {
        DragSortController floatViewManager = new DragSortController(listView);
        floatViewManager.setItemLayoutId(R.id.alc_card_manager_item_layout);
        floatViewManager.setDragHandleId(R.id.alc_card_manager_item_drag_image);
        floatViewManager.setRemoveEnabled(false);
        floatViewManager.setSortEnabled(true);
        floatViewManager.setDragInitMode(2);
        floatViewManager.setRemoveMode(1);
        floatViewManager.setBackgroundColor(0xFFFFECBA);
        return floatViewManager;
    }

    @Override
    public void bindView(View cardView, final int position, final CardItem item) {
        // Only card rows are bound; the divider row carries no card and needs no data.
        if (getItemViewType2(position) == 0) {
            TextView title = (TextView) cardView.findViewById(R.id.alc_card_manager_item_name_text);
            ImageView dragImage = (ImageView) cardView.findViewById(R.id.alc_card_manager_item_drag_image);
            ImageView addImage = (ImageView) cardView.findViewById(R.id.alc_card_manager_item_add_image);
            ImageView cardIcon = (ImageView) cardView.findViewById(R.id.alc_card_manager_item_icon_image);
            ImageView deleteImage = (ImageView) cardView.findViewById(R.id.alc_card_manager_item_delete_image);

            // Resource names come from the lower-cased enum name, e.g. type TODAY looks up string
            // alc_card_title_today and drawable alc_card_icon_today.
            String cardNmae = item.card.type.name().toLowerCase();
            final String titleText = getString(getResources().getIdentifier("alc_card_title_" + cardNmae, "string", getActivity().getPackageName()));
            title.setText(titleText);

            int iconId = getResources().getIdentifier("alc_card_icon_" + cardNmae, "drawable", getActivity().getPackageName());
            cardIcon.setImageResource(iconId);

            // Selected rows show drag handle and delete; unselected non-TODAY rows show only add;
            // TODAY shows neither button, with the handle INVISIBLE so the row keeps its space.
            if (item.selected) {
                dragImage.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
            } else {
                deleteImage.setVisibility(View.GONE);
                if (item.card.type != Card.CType.TODAY) {
                    addImage.setVisibility(View.VISIBLE);
                    dragImage.setVisibility(View.GONE);
                } else {
                    addImage.setVisibility(View.GONE);
                    dragImage.setVisibility(View.INVISIBLE);
                }
            }

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is changed on the row object first because refreshCards reads it to
                    // decide which cards stay shown.
                    item.selected = false;

                    refreshCards();

                    logEvent("管理卡片", "删除-" + titleText);
                }
            });

            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selected = true;

                    refreshCards();

                    logEvent("管理卡片", "添加-" + titleText);
                }
            });
        }
    }

    @Override
    public void onItemViewClick(View cardView, CardItem item) {

    }

    /**
     * Highlights the fourth visible child of the list, so at least four rows must be laid out when
     * it runs.
     */
    public void showGuideTip() {
        GuideWindow guide = new CalendarGuideWindow(getActivity());
        guide.addClipItem(getListView().getChildAt(3), 2);
        guide.showWithAnimation(getListView(), false);
    }

    /**
     * Must run after onViewCreated has set originalState; null or empty is turned into "" on both
     * sides so an unsaved state compares equal.
     */
    public void checkCardChanges() {
        String newState = CardHelper.getSavedCardsString(getActivity());
        if (TextUtils.isEmpty(newState)) {
            newState = "";
        }

        if (!originalState.equals(newState)) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (AlmanacPrefs.isFirstRun(getActivity(), "guide_cardmanage")) {
            showGuide = true;
        }

        // cards was loaded in onViewCreated, which runs before onActivityCreated, so buildItems
        // can read it here.
        addItems(buildItems());

        if (showGuide) {
            showGuide = false;
            // The delay lets the list lay out its rows before showGuideTip reads a child view;
            // showGuide is cleared first so the tip is scheduled only once here.
            getListView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideTip();
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //获取旧状态
        originalState = CardHelper.getSavedCardsString(getActivity());
        if (TextUtils.isEmpty(originalState)) {
            originalState = "";
        }
        cards = CardHelper.loadCards(getActivity());

        // dragListView is non-null here because inflateLayout assigned it; the same controller is
        // installed as float-view manager and as touch listener.
        floatViewManager = createFloatViewManager(dragListView);
        dragListView.setFloatViewManager(floatViewManager);
        dragListView.setOnTouchListener(floatViewManager);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
    }

    /**
     * One list row: card is null only for the divider, type is 0 for a card row and 1 for the
     * divider, and selected marks a card shown above the divider.
     */
    static class CardItem {
        Card card;
        boolean selected;
        int type;
    }
}
