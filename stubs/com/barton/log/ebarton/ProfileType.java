/*
 * Stand-in for the GA analytics SDK (com.barton.log), which no registry serves: user profile
 * operations, written in lower case as the profile event's "type".
 */
package com.barton.log.ebarton;

public enum ProfileType {
    PROFILE_SET,
    PROFILE_SET_ONCE,
    PROFILE_INCREMENT,
    PROFILE_DELETE,
    PROFILE_UNSET
}
