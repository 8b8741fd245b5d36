/*
 * Parses a response that carries nothing beyond the inherited success flag and status.
 */
package com.torsavo.boanjie.model;

public class SendConfirmCodeBean extends BaseBean {
}
