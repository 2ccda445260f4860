// Stand-in for the platform's web page parts: an assembled component is a whole page's part list.
package com.fr.web.struct;

/**
 * A component that stands for a whole page: the atoms it refers to, its own files and its
 * children are assembled into the page by {@link AtomBuilder#buildAssembleFilePath}.
 */
public abstract class AssembleComponent extends Component {
}
