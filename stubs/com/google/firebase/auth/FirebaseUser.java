/*
 * Stand-in for Firebase Authentication's user, which the app names only as a field type.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
