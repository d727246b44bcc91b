// Stand-in for Firebase Realtime Database's DatabaseError (the SDK can't be had here); the app uses
// it only as a parameter type.
package com.google.firebase.database;

public class DatabaseError {
}
