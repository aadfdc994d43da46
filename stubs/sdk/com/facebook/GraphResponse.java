// Stand-in for the Facebook login SDK, which can't be had here: the response handed beside the
// answer of a GraphRequest; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
