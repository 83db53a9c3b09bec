// Stand-in for Yellow Box AppKit's NSPopUpButton: a list of titles, one of them selected.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSArray;

import java.util.ArrayList;

public class NSPopUpButton extends NSButton {

    private final ArrayList<String> items = new ArrayList<String>();
    private String selected;

    public void addItem(String title) {
        items.add(title);
    }

    public void addItemsWithTitles(NSArray titles) {
        for (int i = 0; i < titles.count(); i++) addItem((String) titles.objectAtIndex(i));
    }

    public void removeItemAtIndex(int index) {
        items.remove(index);
    }

    public void selectItemWithTitle(String title) {
        if (items.contains(title)) selected = title;
    }

    /** The selected title; the first item when none is selected. */
    public String titleOfSelectedItem() {
        if (items.contains(selected)) return selected;
        return items.isEmpty() ? null : items.get(0);
    }

    String consoleValue() {
        return titleOfSelectedItem() + " " + items;
    }

    /** Choosing the item of that title. */
    void takeEvent(String text) {
        selectItemWithTitle(text);
        sendAction();
    }
}
