package app.model;

/**
 * What a tourist has got out of a visit so far: knowledge and satisfaction, each against its
 * maximum.
 */
public final class VisitorStats
{
  //---------------------------------------------------------------------------------
  public int knowledge;
  public int maxKnowledge;
  public int satisfaction;
  public int maxSatisfaction;

  //---------------------------------------------------------------------------------
  public VisitorStats(int maxKnowledge, int maxSatisfaction)
  {
    this.maxKnowledge = maxKnowledge;
    this.maxSatisfaction = maxSatisfaction;
  }
}
