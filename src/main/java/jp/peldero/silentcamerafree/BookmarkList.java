package jp.peldero.silentcamerafree;

/**
 * Bookmark list, started from the browser menu with the bookmark file in the "PATH" extra.
 */
public class BookmarkList extends PageDataList {
}
