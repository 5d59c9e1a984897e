/*
 * Stand-in for Firebase Realtime Database's reference type, which the app names only as a field type.
 */
package com.google.firebase.database;

public class DatabaseReference {
}
