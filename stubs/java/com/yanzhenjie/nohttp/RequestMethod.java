// Stand-in for NoHttp's request method (com.yanzhenjie.nohttp.RequestMethod).
package com.yanzhenjie.nohttp;

/**
 * Only GET and POST, whereas NoHttp's RequestMethod also has PUT, DELETE, HEAD and others.
 */
public enum RequestMethod {
    GET, POST
}
