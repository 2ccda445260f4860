// Stand-in for the platform's page-level resource component (com.fr.web.struct.AssembleComponent).
package com.fr.web.struct;

/**
 * Stand-in for the resources of a whole page.
 */
public abstract class AssembleComponent extends Component {
}
