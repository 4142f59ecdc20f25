/*
 * Stand-in for the press system's own query library, which is not part of this project. It runs
 * real SQL over the small stand-in press schema in stubs/sql/extpress.sql.
 */
package com.prilazo.extpress.news;

// Paging and filters of a news list; the defaults ask for every item.
public class NewsListInputData {
}
