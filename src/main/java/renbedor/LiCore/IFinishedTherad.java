package renbedor.LiCore;

/**
 * Told when one of the init's background tasks is done
 */
interface IFinishedTherad {
	void doWhenFinished();
}
