// Stand-in for Yellow Box AppKit's NSTableView: its columns; rows come from a DataSource.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSMutableArray;
import com.apple.yellow.foundation.NSRect;

public class NSTableView extends NSControl {

    private final NSMutableArray columns = new NSMutableArray();

    public NSTableView() {
    }

    public NSTableView(NSRect frame) {
        setFrame(frame);
    }

    public NSArray tableColumns() {
        return columns;
    }

    public void addTableColumn(NSTableColumn column) {
        columns.addObject(column);
    }

    /**
     * This setter and setHeaderView ignore their arguments, unlike AppKit, where they set column
     * resizing and the header view.
     */
    public void setAutoresizesAllColumnsToFit(boolean flag) {
    }

    public void setHeaderView(NSView headerView) {
    }

    public interface DataSource {

        int numberOfRowsInTableView(NSTableView tableView);

        Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn column, int row);

        void tableViewSetObjectValueForLocation(NSTableView tableView, Object value, NSTableColumn column, int row);

        int tableViewValidateDrop(NSTableView tableView, NSDraggingInfo info, int row, int operation);

        boolean tableViewWriteRowsToPasteboard(NSTableView tableView, NSArray rows, NSPasteboard pasteboard);
    }
}
