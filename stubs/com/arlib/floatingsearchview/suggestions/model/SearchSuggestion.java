// Stand-in for the FloatingSearchView library (not served by Maven Central).
package com.arlib.floatingsearchview.suggestions.model;

/**
 * Unlike the library's interface, this one does not extend Parcelable.
 */
public interface SearchSuggestion {
    String getBody();
}
