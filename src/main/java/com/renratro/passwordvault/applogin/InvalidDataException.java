/*
 * Checked exception with no fields or message; the type alone marks invalid data.
 */
package com.renratro.passwordvault.applogin;

final class InvalidDataException extends Exception
{
}
