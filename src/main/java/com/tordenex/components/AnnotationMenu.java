/*
 * Builds and positions a popup list of annotation actions. The constructor inflates the popup
 * layout through inflateMenu, which keeps references to the row container, arrows and scroller and
 * hands the root to PopupBase.setContentView. addItem then inflates one row per MenuItem2 and
 * appends it with an ItemClickListener carrying its index and id. Every show method calls prepare
 * from PopupBase before placing the window, so the content view must already be set.
 * ItemClickListener sets clickDismissed before dismissing, and onDismiss reads that flag so the
 * DismissListener hears only about dismissals that did not come from an item click.
 */
package com.tordenex.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.icp.ebook365.R;

public class AnnotationMenu extends PopupBase implements PopupWindow.OnDismissListener {
    /**
     * Raw list of MenuItem2 in insertion order; getItem casts entries back, and each row's click
     * index equals its slot here because items and position grow together in addItem.
     */
    private List items = new ArrayList();
    private View menuView;
    private ViewGroup trackContainer;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private ScrollView scroller;
    private int margin;
    /**
     * Measured on the first show and reused afterwards, so items added after that first show do
     * not change the width used for placement.
     */
    private int menuWidth = 0;
    private LayoutInflater inflater;
    /**
     * Index handed to the next row's ItemClickListener; starts at 0 and rises by one per addItem,
     * alongside itemCount.
     */
    private int position;
    /**
     * Child slot in trackContainer where the next row is inserted, so rows keep the order addItem
     * was called in.
     */
    private int itemCount;
    ItemSelectListener selectListener;
    private DismissListener dismissListener;
    /**
     * Set by the constructor; the one-argument constructor passes 1.
     */
    private int type;
    /**
     * True once a row click has dismissed the menu; cleared at the start of showAnchored and
     * showAtRect and checked by onDismiss.
     */
    boolean clickDismissed;

    public AnnotationMenu(Context context) {
        this(context, 1);
    }

    public AnnotationMenu(Context context, int type) {
        super(context);
        this.type = type;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates now so trackContainer exists before any addItem call.
        inflateMenu(R.layout.annotation_menu_popup);
        margin = 5;
        position = 0;
    }

    /**
     * Throws IndexOutOfBoundsException for an index that addItem has not reached yet.
     */
    public MenuItem2 getItem(int index) {
        return (MenuItem2) items.get(index);
    }


    /**
     * Places the menu beside the anchor view's on-screen bounds: it starts at the anchor's left
     * edge or shifts left when it would pass the right screen edge, and goes into the larger of
     * the spaces above and below the anchor, capping the scroller height when the menu does not
     * fit there.
     */
    public void showAnchored(View anchor) {
        prepare();
        clickDismissed = false;
        int xPos, yPos, arrowPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // Measures the content to get its natural height and, on the first show, its width.
        menuView.measure(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int rootHeight = menuView.getMeasuredHeight();

        if (menuWidth == 0) {
            menuWidth = menuView.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Example: anchor left 900, width 100, menuWidth 300 on a 1080-wide screen; 900 + 300 >
        // 1080, so xPos = 900 - (300 - 100) = 700, lining the menu's right edge up with the
        // anchor's right edge at 1000. A negative result is clamped to 0.
        if (anchorRect.left + menuWidth > screenWidth) {
            xPos = anchorRect.left - (menuWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

            arrowPos = anchorRect.centerX() - xPos;

        } else {
            // A wider anchor centres the menu on it, e.g. anchor centre 540 and menuWidth 300 give
            // xPos 390.
            if (anchor.getWidth() > menuWidth) {

                xPos = anchorRect.centerX() - (menuWidth / 2);
            } else {
                xPos = anchorRect.left;
            }

            arrowPos = anchorRect.centerX() - xPos;

        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // Ties go below: the menu goes above only when strictly more room is above.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            // Too tall for the space above: the window sits 15 pixels from the top and the
            // scroller is limited to the space above minus the anchor height, e.g. top 400 and
            // height 50 give 350. The new height stays on the scroller for later shows.
            if (rootHeight > dyTop) {
                yPos = 15;
                int menuHeight = dyTop - anchor.getHeight();

                LayoutParams l = (LayoutParams) scroller
                        .getLayoutParams();
                l.height = menuHeight;
            } else {
                // Fits above, so its bottom edge meets the anchor's top.
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the scroller is capped at the remaining screen height when the
            // menu would overflow.
            yPos = anchorRect.bottom;

            if (rootHeight > dyBottom) {
                LayoutParams l = (LayoutParams) scroller
                        .getLayoutParams();
                l.height = dyBottom;
            }
        }


        // On tablets, or displays 2000 pixels wide or less, the computed x is used; otherwise the
        // menu is pinned to the top-right with the highlight_popup_right_margin offset and only
        // yPos is kept.
        if(anchor.getContext().getResources().getBoolean(R.bool.isTablet) || screenWidth<=2000)
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        else {
            int rightOffset = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.highlight_popup_right_margin);
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, rightOffset, yPos);
        }
    }

    /**
     * Offsets count from the top-right corner under this gravity; like the next two methods it
     * does not reset clickDismissed.
     */
    public void showAtCorner(View anchor, int xPos, int yPos) {
        prepare();
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xPos, yPos);
    }

    public void showAtCenter(View anchor, int xPos, int yPos) {
        prepare();
        popupWindow.showAtLocation(anchor, Gravity.CENTER, xPos, yPos);
    }

    /**
     * Uses Gravity.FILL with the given offsets.
     */
    public void showAtBottom(View anchor, int xPos, int yPos) {
        prepare();
        popupWindow.showAtLocation(anchor, Gravity.FILL, xPos, yPos);
    }


    /**
     * Same placement as showAnchored, but the anchor is a rectangle relative to the view, shifted
     * by its screen position; e.g. view at (0, 200) and a rect at left 40, top 100, 80 by 30 give
     * screen bounds 40,300 to 120,330.
     */
    public void showAtRect(View anchor, Rect anchorRect) {
        prepare();
        clickDismissed = false;
        int xPos, yPos, arrowPos;
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorReal = new Rect(location[0]+anchorRect.left,
                location[1]+anchorRect.top,
                location[0]+anchorRect.left+anchorRect.width(),
                location[1]+anchorRect.top+anchorRect.height());

        int w = anchorReal.width();
        int h = anchorReal.height();

        // Resets the root to wrap content before measuring.
        menuView.setLayoutParams(new LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

        menuView.measure(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int rootHeight = menuView.getMeasuredHeight();

        if (menuWidth == 0) {
            menuWidth = menuView.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        if (anchorReal.left + menuWidth > screenWidth) {
            xPos = anchorReal.left - (menuWidth - w);
            xPos = (xPos < 0) ? 0 : xPos;

            arrowPos = anchorReal.centerX() - xPos;

        } else {
            if (w > menuWidth) {

                xPos = anchorReal.centerX() - (menuWidth / 2);
            } else {
                xPos = anchorReal.left;
            }

            arrowPos = anchorReal.centerX() - xPos;

        }

        int dyTop = anchorReal.top;
        int dyBottom = screenHeight - anchorReal.bottom;

        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            if (rootHeight > dyTop) {
                yPos = 15;
                int menuHeight = dyTop - h;

                LayoutParams l = (LayoutParams) scroller
                        .getLayoutParams();
                l.height = menuHeight;
            } else {
                yPos = anchorReal.top - rootHeight;
            }
        } else {
            yPos = anchorReal.bottom;

            if (rootHeight > dyBottom) {
                LayoutParams l = (LayoutParams) scroller
                        .getLayoutParams();
                l.height = dyBottom;
            }
        }

        arrowUp.setVisibility(View.INVISIBLE);
        arrowDown.setVisibility(View.INVISIBLE);

        // Always placed with NO_GRAVITY at the computed coordinates, without the wide-screen right
        // pin used by showAnchored.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Adds the item and inflates its row; a null icon or title hides that view instead of showing
     * it empty.
     */
    public void addItem(MenuItem2 item) {
        items.add(item);


        String title = item.getTitle();
        Drawable icon = item.getIcon();

        View container = (View) inflater.inflate(
                R.layout.custom_popup_item, null);

        ImageView img = (ImageView) container.findViewById(R.id.annotation_icon);
        TextView text = (TextView) container.findViewById(R.id.annotation_name);
        int index = position;
        int menuId = item.getId();

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        container.setOnClickListener(new ItemClickListener(this, index, menuId));
        // The touch listener clears the row background when the touch ends.
        container.setOnTouchListener(new ItemTouchListener(this));
        container.setFocusable(true);
        container.setClickable(true);

        if (type == 0 && position != 0) {
        }

        trackContainer.addView(container, itemCount);

        position++;
        itemCount++;
    }



    public void setItemSelectListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Registers this object on the popup, so onDismiss runs only after this has been called.
     */
    public void setDismissListener(DismissListener listener) {
        setOnDismissListener(this);
        this.dismissListener = listener;
    }

    /**
     * Calling this again swaps in a new container and scroller while items, position and itemCount
     * keep their values.
     */
    public void inflateMenu(int resid) {

        menuView = (ViewGroup) inflater.inflate(resid, null);
        trackContainer = (ViewGroup) menuView.findViewById(R.id.tracks);
        arrowDown = (ImageView) menuView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) menuView.findViewById(R.id.arrow_up);
        scroller = (ScrollView) menuView.findViewById(R.id.scroller);

        menuView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        setContentView(menuView);
    }

    /**
     * Replaces the content without updating trackContainer, scroller or arrows, which still point
     * into the menu inflated earlier.
     */
    public void setContentLayout(int resid) {
        super.setContentLayout(resid);
    }

    /**
     * Looks up a view by id inside whatever content the popup currently holds.
     */
    public View findItemView(int resid) {
        return popupWindow.getContentView().findViewById(resid);
    }

    /**
     * Called by PopupWindow on each dismissal once registered; item clicks set clickDismissed
     * first so they are not reported.
     */
    @Override
    public void onDismiss() {
        if (!clickDismissed && dismissListener != null)
            dismissListener.onDismissed();
    }


}
