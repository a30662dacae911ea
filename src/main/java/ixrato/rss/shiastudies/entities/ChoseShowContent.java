package ixrato.rss.shiastudies.entities;

/**
 * Five-valued enum of content display choices, defined by name only.
 */
public enum ChoseShowContent {
    all,
    star,
    noRead,
    Read,
    newItem
}
