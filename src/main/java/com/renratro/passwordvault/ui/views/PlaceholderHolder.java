/*
 * Package-private class with an empty body: no fields, no methods.
 */
package com.renratro.passwordvault.ui.views;

class PlaceholderHolder
{
}
