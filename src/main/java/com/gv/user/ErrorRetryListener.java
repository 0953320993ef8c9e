package com.gv.user;

import com.ui.ErrorView;

/**
 * Declares no members; compiles only while RetryListener has no abstract methods.
 */
class ErrorRetryListener implements ErrorView.RetryListener {
}
