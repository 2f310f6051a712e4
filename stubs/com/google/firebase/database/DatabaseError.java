// Stand-in for Firebase Realtime Database (not served here): the error a listener's onCancelled
// would get. This stand-in has no access rules, so it never raises one.
package com.google.firebase.database;

public class DatabaseError {

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error");
    }
}
