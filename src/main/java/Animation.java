//this class holds one run of frames: where it starts, how many frames, and how many ticks each frame shows

final class Animation
{
	int first, count, ticks;

	public Animation () { }

	public final void setFrames (int firstFrame, int frameCount, int frameTicks)
	{
		first = firstFrame;
		count = frameCount;
		ticks = frameTicks;
	}
}
