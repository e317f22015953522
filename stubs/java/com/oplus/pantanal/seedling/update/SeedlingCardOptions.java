package com.oplus.pantanal.seedling.update;

/**
 * Stand-in for the launcher card SDK's update options (the card host is another program, which no
 * registry serves): which page of the card the pushed data is for.
 */
public class SeedlingCardOptions {
    private final String pageId;

    public SeedlingCardOptions(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }
}
