package selmetro.core;

public class FrameTimer implements Runnable
{ 
	
	public static boolean running;
	public static long ticks;
	public static long lastMillis;
	GameLoader loader;
	
	public FrameTimer( GameLoader loader )
	{
		this.loader = loader;
		running = true;
		// Both start from the current tick count, not system time, until the first loop pass.
		ticks= getTicks();
		lastMillis= getTicks();
		new Thread(this).start();
	}
	
	public static long getTicks() {
		return ticks;
	}

	public void run() {
		
		while ( running )
		{
			lastMillis= System.currentTimeMillis();
			try
			{
				Thread.sleep(40);
				// Ticks advance by the milliseconds the pass took, so game time runs at wall-clock speed.
				ticks += System.currentTimeMillis() - lastMillis;
			}catch(Exception e) {}
		}
	}
	
	
	
}
