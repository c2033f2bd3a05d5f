package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class BookshelfLoadTest extends ShelfTest {

    @Test
    public void theShelfLoadsTheUsersBooksPerTab() throws Exception {
        openShelf();
        System.out.println("TAB " + shelf.getCurrentTab() + " " + titles());
        selectTab("library");
        System.out.println("TAB " + shelf.getCurrentTab() + " " + titles());
    }
}
