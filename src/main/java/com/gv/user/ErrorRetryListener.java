package com.gv.user;

import com.ui.ErrorView;

/**
 * Declares no members, so it is abstract: a subclass supplies onRetry.
 */
abstract class ErrorRetryListener implements ErrorView.RetryListener {
}
