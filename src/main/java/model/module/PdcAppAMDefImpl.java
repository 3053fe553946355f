/*
 * Empty subclass of ApplicationModuleDefImpl that adds nothing to the inherited definition
 * behavior.
 */
package model.module;

import oracle.jbo.server.ApplicationModuleDefImpl;

public class PdcAppAMDefImpl extends ApplicationModuleDefImpl {

}
