/*
 * Adds no fields; only its own serialVersionUID tells it apart from the parent.
 */
package com.zenlerio.jio.retailercafpickup.model;

/**
 * The same error answer as OauthLoginErrorModel, under the name ChangePasswordTask reads it by.
 */
public class HttpResponseModel extends OauthLoginErrorModel {

	private static final long serialVersionUID = 1L;
}
