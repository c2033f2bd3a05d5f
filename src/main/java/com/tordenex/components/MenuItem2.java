package com.tordenex.components;

import android.graphics.drawable.Drawable;

/**
 * An item in an {@link AnnotationMenu}.
 */
public class MenuItem2 {
    /**
     * Item Id
     */
    private int id = -1;

    /**
     * Item title.
     */
    private String title;

    /**
     * Item icon.
     */
    private Drawable icon;

    /**
     * Selected state
     */
    private boolean selected;

    /**
     * Constructor
     */
    public MenuItem2() {
        // Id -1 marks an item with no id. A null title or icon makes AnnotationMenu.addItem hide
        // that part of the row.
        this(-1, null, null);
    }

    /**
     * Constructor
     *
     * @param id     Item Id.
     * @param title  Item Title.
     * @param icon   Icon
     */
    public MenuItem2(int id, String title, Drawable icon) {
        // Any argument may be null. The id is kept as given and passed to ItemSelectListener when
        // the item is clicked.
        this.title  = title;
        this.icon   = icon;
        this.id     = id;
    }

    /**
     * @return  Our item title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set item id.
     *
     * @param id  Id for this item.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Set item icon.
     *
     * @param icon  {@link Drawable} item icon.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Set item title.
     *
     * @param title  item title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return  Our item icon.
     */
    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * @return  Our item id.
     */
    public int getId() {
        // Returns -1 when the item was built without an id.
        return this.id;
    }








    /**
     * true if the item is selected; clicking a selected item keeps the menu open
     */
    public boolean isSelected() {
        return selected;
    }
}
