/*
 * Stand-in for Firebase Authentication, a sign-in service that the app names only as a field type.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
}
