/*
 * Declares a distinct subclass of BaseBean that inherits all of its state and behaviour and adds
 * no members of its own.
 */
package com.torsavo.boanjie.model;

public class ForgetPwdBean extends BaseBean {
}
