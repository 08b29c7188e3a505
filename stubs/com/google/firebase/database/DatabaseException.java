// Stands in for the Firebase Realtime Database client: the error of a value it can't store or read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
