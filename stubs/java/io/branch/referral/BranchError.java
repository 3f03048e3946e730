// Stand-in for the Branch deep-link SDK: the error a session start can report (the stand-in's
// session never fails, so it reports none).
package io.branch.referral;

/**
 * Empty here; Branch's BranchError offers getMessage and getErrorCode.
 */
public class BranchError {
}
