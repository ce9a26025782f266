package jp.peldero.silentcamerafree;

/**
 * History list, started from the browser menu with the history file in the "PATH" extra.
 */
public class HistoryList extends PageDataList {
}
