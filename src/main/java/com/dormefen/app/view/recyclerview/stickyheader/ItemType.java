/*
 * Boxed view-type codes: 1 marks post rows, 2 marks header rows.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

public class ItemType {
    public static final Integer Post = 1;
    public static final Integer Header = 2;
}
