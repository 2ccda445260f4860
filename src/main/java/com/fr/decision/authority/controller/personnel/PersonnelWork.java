package com.fr.decision.authority.controller.personnel;

/**
 * A batch of personnel changes (a user sync, say) that runs in one transaction: before, then
 * execute, both with the personnel controller.
 */
public interface PersonnelWork {

    /**
     * Called before execute, with the same controller.
     */
    void before(PersonnelController controller) throws Exception;

    /**
     * Called after before has returned.
     */
    void execute(PersonnelController controller) throws Exception;
}
