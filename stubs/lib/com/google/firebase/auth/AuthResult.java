// Stand-in for Firebase Auth's sign-in result (a sign-in service: not rebuilt here).
package com.google.firebase.auth;

public interface AuthResult {
}
