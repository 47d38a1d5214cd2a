// Stand-in for Firebase's DatabaseError. The in-memory tree never cancels a read, so nothing
// creates one.
package com.google.firebase.database;

public class DatabaseError {
}
