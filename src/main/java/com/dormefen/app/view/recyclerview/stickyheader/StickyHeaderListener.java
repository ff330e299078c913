/*
 * What a sticky-header decoration asks an adapter: a row's header position, header layout,
 * binding, and header test.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

import android.view.View;

public interface StickyHeaderListener {
    Integer getHeaderPositionForItem(Integer itemPosition);

    Integer getHeaderLayout(Integer headerPosition);

    void bindHeaderData(View header, Integer headerPosition);

    Boolean isHeader(Integer itemPosition);
}
