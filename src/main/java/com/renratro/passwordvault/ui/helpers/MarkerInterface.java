package com.renratro.passwordvault.ui.helpers;

/**
 * Declares no methods; implementing it only tags a type.
 */
public interface MarkerInterface {
}
