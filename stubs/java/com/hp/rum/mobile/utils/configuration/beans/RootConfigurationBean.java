// Stand-in for the monitoring SDK's configuration bean (its source can't be had); only compiled.
package com.hp.rum.mobile.utils.configuration.beans;

public class RootConfigurationBean {
}
