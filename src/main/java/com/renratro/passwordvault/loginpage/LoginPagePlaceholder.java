/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renratro.passwordvault.loginpage;

class LoginPagePlaceholder
{
}
