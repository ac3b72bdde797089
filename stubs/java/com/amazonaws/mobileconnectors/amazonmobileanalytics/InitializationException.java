// Stand-in for the AWS Mobile Analytics SDK's start-up failure, which is not served here. Unchecked: the code
// catches it around calls that declare no exception (SplashScreen, AppNameScreenAnalytics.appClosed).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends RuntimeException {
}
