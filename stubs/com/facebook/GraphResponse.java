// Stand-in for the Facebook SDK's GraphResponse (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): handed with the answer of a graph request; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
