/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): base of every search answer.
 * Searches need Baidu's servers, so in the stand-in every answer carries RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
